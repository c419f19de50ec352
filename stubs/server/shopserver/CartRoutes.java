package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static shopserver.ShopServer.*;

/**
 * Cart, checkout and payment of the replacement shop server (see ShopServer): the cart list, deleting
 * lines, the checkout summary, creating the order, Pay.aspx (a charge object shaped like a Ping++
 * charge, or a Ping++-like {"error":{...}} object when refused) and the order payment confirmation.
 * (Favourite/AddMore is in SchemeRoutes.) Data: "carts" (see ProductRoutes), "brands" {BrandId, BrandName,
 * Logo, YhTitle, ShTitle, Tel}, "checkouts" {uid: [CartID]} (the pending checkout), "charges" {id, Bh, UID,
 * Kind order|deposit|coupon|h5, Channel, Amount (fen), AddTime}, "h5Orders" (see WebRoutes), "paySuccessPage".
 * There is no payment gateway: a charge counts as paid once created; coupons are handed out with it
 * (the app makes no confirmation call for them).
 */
final class CartRoutes {
    private static final Random RND = new Random();

    static void register(ShopServer s) {
        s.route("Cart/CartList", q -> q.valid() ? groups(s, lines(s, q.user())) : new JsonArray());
        s.route("Cart/Del", q -> delete(s, q));
        s.route("Order/OrdersInfoQr", q -> checkout(s, q));
        s.route("Order/AddOrder", q -> addOrder(s, q));
        s.route("Pay.aspx", q -> pay(s, q));
        s.route("Order/PayOk", q -> payOk(s, q));
    }

    static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    static double dbl(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static List<JsonObject> lines(ShopServer s, String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : objs(s.list("carts"))) if (uid.equals(str(c, "UID"))) l.add(c);
        return l;
    }

    /** The user's cart lines for a CartID csv, in csv order; null when empty or any id is not the user's. */
    private static List<JsonObject> owned(ShopServer s, String uid, String csv) {
        List<JsonObject> l = new ArrayList<>();
        if (blank(csv)) return null;
        for (String id : csv.split(",")) {
            JsonObject c = s.find("carts", "CartID", id.trim());
            if (c == null || !uid.equals(str(c, "UID")) || l.contains(c)) return null;
            l.add(c);
        }
        return l;
    }

    /** ShopCarBean groups of cart lines, by brand in first-seen order. */
    private static JsonArray groups(ShopServer s, List<JsonObject> lines) {
        Map<String, JsonObject> g = new LinkedHashMap<>();
        for (JsonObject l : lines) {
            String b = str(l, "BrandId");
            JsonObject grp = g.get(b), brand = s.find("brands", "BrandId", b), quan = CouponRoutes.onSale(s, b);
            if (grp == null) {
                g.put(b, grp = new JsonObject());
                grp.addProperty("BrandName", brand == null ? str(l, "BrandName") : str(brand, "BrandName"));
                grp.addProperty("YhTitle", str(brand, "YhTitle"));
                grp.addProperty("ShTitle", str(brand, "ShTitle"));
                grp.add("ot", new JsonArray());
            }
            JsonObject good = pick(l, "CartID", "Count", "Img", "Money", "Money_MJ", "Money_Pay", "ProductCode", "ProductName", "ProductUrl", "StyleName");
            good.addProperty("QuanUrl", quan == null ? "" : url(str(quan, "QuanUrl")));
            grp.getAsJsonArray("ot").add(good);
        }
        JsonArray a = new JsonArray();
        for (JsonObject grp : g.values()) a.add(grp);
        return a;
    }

    private static Object delete(ShopServer s, Req q) {
        if (!q.valid()) return result("0", "请重新登录");
        List<JsonObject> l = owned(s, q.user(), q.param("CartId"));
        if (l == null) return result("2", "商品不存在");
        for (JsonObject c : l) s.list("carts").remove(c);
        return result("1", "删除成功");
    }

    private static JsonObject checkouts(ShopServer s) {
        if (!s.data.has("checkouts")) s.data.add("checkouts", new JsonObject());
        return s.data.getAsJsonObject("checkouts");
    }

    /** OrderSureBean for the chosen lines; the counts are written into the cart and the choice kept for AddOrder. */
    private static Object checkout(ShopServer s, Req q) {
        if (!q.valid()) return arr(res("0", "请重新登录"));
        List<JsonObject> l = owned(s, q.user(), q.param("CartId"));
        String[] counts = blank(q.param("Count")) ? new String[0] : q.param("Count").split(",");
        if (l == null || counts.length != l.size()) return arr(res("2", "请重新选择商品"));
        for (String c : counts) if (!c.trim().matches("\\d{1,2}") || num(c) < 1) return arr(res("2", "商品数量有误"));
        JsonArray ids = new JsonArray();
        for (int i = 0; i < l.size(); i++) {
            l.get(i).addProperty("Count", String.valueOf(num(counts[i])));
            ids.add(str(l.get(i), "CartID"));
        }
        checkouts(s).add(q.user(), ids);
        JsonObject a = AccountRoutes.defaultAddress(s, q.user()), r = res("1", "");
        r.addProperty("Name", str(a, "Name"));
        r.addProperty("Tel", str(a, "Tel"));
        r.addProperty("Addr", str(a, "Area") + str(a, "Range") + str(a, "Addr"));
        r.addProperty("jf", "0");
        r.add("ot", groups(s, l));
        return arr(r);
    }

    /** An unpaid order (1000000) from the pending checkout; its lines leave the cart. */
    private static Object addOrder(ShopServer s, Req q) {
        if (!q.valid()) return arr(res("0", "请重新登录"));
        if (blank(q.param("ShrName")) || blank(q.param("ShrTel")) || blank(q.param("Addr"))) return arr(res("2", "请添加收货地址"));
        JsonElement ids = checkouts(s).get(q.user());
        List<JsonObject> l = new ArrayList<>();
        if (ids != null) for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject c = s.find("carts", "CartID", id.getAsString());
            if (c != null && q.user().equals(str(c, "UID"))) l.add(c);
        }
        if (l.isEmpty()) return arr(res("2", "请重新选择商品"));
        JsonObject o = new JsonObject(), brand = s.find("brands", "BrandId", str(l.get(0), "BrandId"));
        JsonArray ot = new JsonArray();
        int pieces = 0;
        for (JsonObject c : l) {
            JsonObject x = new JsonObject(), p = s.find("products", "ProductCode", str(c, "ProductCode"));
            for (String k : new String[]{"ProductCode", "ProductName", "Img", "Money", "Money_Pay", "Count", "StyleName", "BrandId"}) x.addProperty(k, str(c, k));
            x.addProperty("Tm", p == null ? "0" : str(p, "Tm"));
            x.addProperty("TmImg", str(p, "TmImg"));
            ot.add(x);
            pieces += num(str(c, "Count"));
            s.list("carts").remove(c);
        }
        checkouts(s).remove(q.user());
        String bh = s.newBh(), tel = brand == null ? str(s.data, "serviceTel") : str(brand, "Tel");
        o.addProperty("Bh", bh);
        o.addProperty("UID", q.user());
        o.addProperty("ShrName", q.param("ShrName").trim());
        o.addProperty("ShrTel", q.param("ShrTel").trim());
        o.addProperty("ShrAddr", q.param("Addr").trim());
        o.addProperty("SjTel", tel);
        o.addProperty("Tel", tel);
        o.addProperty("AddTime", now());
        o.addProperty("Bill", "0");
        o.addProperty("GuideId", q.param("GuideId") == null ? "0" : q.param("GuideId"));
        o.addProperty("Quanid", q.param("Quanid") == null ? "0" : q.param("Quanid"));
        o.add("ot", ot);
        OrderRoutes.state(o, "1000000", "下单时间");
        s.list("orders").add(o);
        JsonObject r = res("1", "订单提交成功");
        r.addProperty("Bh", bh);
        r.addProperty("PayMoney", String.valueOf(OrderRoutes.total(o, "Money_Pay")));
        r.addProperty("PName", str(l.get(0), "ProductName") + (l.size() > 1 ? "等" + l.size() + "件商品" : ""));
        r.addProperty("Info", "共" + pieces + "件商品");
        return arr(r);
    }

    /** A refusal, shaped like a Ping++ error reply. */
    private static JsonObject payError(String msg) {
        JsonObject e = new JsonObject(), o = new JsonObject();
        e.addProperty("type", "invalid_request_error");
        e.addProperty("message", msg);
        o.add("error", e);
        return o;
    }

    /**
     * Form: UID, Bh, Channel (wx | alipay), PayMoney, PName, Info. Bh is a shop order (amount from the
     * order), "QY"+uid+millis (contract deposit, PayMoney in fen), a coupon's Bh from C/QList / GetQuan, or
     * any other Bh a web page made (an H5 order, recorded in "h5Orders"). An unknown order number is refused.
     */
    private static Object pay(ShopServer s, Req q) {
        if (!q.valid()) return payError("请重新登录");
        String bh = q.param("Bh"), ch = q.param("Channel"), uid = q.user(), kind;
        long fen;
        if (blank(bh)) return payError("订单号为空");
        if (!"wx".equals(ch) && !"alipay".equals(ch)) return payError("请选择支付方式");
        JsonObject o = s.find("orders", "Bh", bh), quan = CouponRoutes.byBh(s, bh), h5 = s.find("h5Orders", "Bh", bh);
        if (o != null) {
            if (!uid.equals(str(o, "UID"))) return payError("订单不存在");
            if (!"1000000".equals(str(o, "StateId"))) return payError("该订单已支付或已关闭");
            fen = OrderRoutes.total(o, "Money_Pay") * 100L;
            kind = "order";
        } else if (bh.matches("\\d{17}")) {
            return payError("订单不存在");
        } else if (bh.startsWith("QY")) {
            if (!bh.matches("QY" + uid + "\\d+")) return payError("订单号有误");
            fen = Math.round(dbl(q.param("PayMoney")));
            kind = "deposit";
        } else if (quan != null) {
            if (CouponRoutes.held(s, uid, str(quan, "QuanId")) != null) return payError("您已拥有该优惠券");
            fen = num(str(quan, "QuanMoney_Pay")) * 100L;
            kind = "coupon";
        } else {
            if (h5 != null && (!uid.equals(str(h5, "UID")) || "1".equals(str(h5, "State")))) return payError("该订单已支付");
            if (h5 == null) s.list("h5Orders").add(h5 = new JsonObject());
            h5.addProperty("Bh", bh);
            h5.addProperty("UID", uid);
            h5.addProperty("Money", q.param("PayMoney") == null ? "" : q.param("PayMoney"));
            h5.addProperty("PName", q.param("PName") == null ? "" : q.param("PName"));
            h5.addProperty("Info", q.param("Info") == null ? "" : q.param("Info"));
            h5.addProperty("State", "0");
            h5.addProperty("AddTime", now());
            fen = Math.round(dbl(q.param("PayMoney")) * 100);
            kind = "h5";
        }
        if (fen <= 0) return payError("支付金额有误");
        StringBuilder id = new StringBuilder("ch_");
        for (int i = 0; i < 24; i++) id.append("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(RND.nextInt(62)));
        JsonObject rec = new JsonObject();
        rec.addProperty("id", id.toString());
        rec.addProperty("Bh", bh);
        rec.addProperty("UID", uid);
        rec.addProperty("Kind", kind);
        rec.addProperty("Channel", ch);
        rec.addProperty("Amount", String.valueOf(fen));
        rec.addProperty("AddTime", now());
        s.list("charges").add(rec);
        if ("coupon".equals(kind)) CouponRoutes.grant(s, uid, quan);
        long t = System.currentTimeMillis() / 1000;
        JsonObject c = new JsonObject(), cred = new JsonObject();
        c.addProperty("id", id.toString());
        c.addProperty("object", "charge");
        c.addProperty("created", t);
        c.addProperty("livemode", false);
        c.addProperty("paid", false);
        c.addProperty("refunded", false);
        c.addProperty("app", "app_shop");
        c.addProperty("channel", ch);
        c.addProperty("order_no", bh);
        c.addProperty("client_ip", "127.0.0.1");
        c.addProperty("amount", fen);
        c.addProperty("amount_settle", fen);
        c.addProperty("currency", "cny");
        c.addProperty("subject", q.param("PName") == null ? "" : q.param("PName"));
        c.addProperty("body", q.param("Info") == null ? "" : q.param("Info"));
        c.addProperty("time_expire", t + 7200);
        c.addProperty("amount_refunded", 0);
        c.addProperty("transaction_no", "");
        cred.addProperty("object", "credential");
        cred.add(ch, new JsonObject());
        c.add("credential", cred);
        c.add("extra", new JsonObject());
        c.add("metadata", new JsonObject());
        c.addProperty("description", "");
        return c;
    }

    /** The latest charge for Bh, or null. */
    static JsonObject charge(ShopServer s, String bh) {
        JsonObject c = null;
        for (JsonObject x : objs(s.list("charges"))) if (str(x, "Bh").equals(bh)) c = x;
        return c;
    }

    /**
     * Confirms an order payment: 1000000 with a charge → 1000001; any later state stays "1". Tip is the
     * success page URL when UID is sent (OrderSureActivity loads it, NewOrderSure ignores it), else a
     * text (the list and details screens toast it).
     */
    private static Object payOk(ShopServer s, Req q) {
        if (!q.valid()) return result("0", "请重新登录");
        String bh = q.param("Bh");
        JsonObject o = s.find("orders", "Bh", bh);
        if (o == null || !q.user().equals(str(o, "UID"))) return result("2", "订单不存在");
        if ("1000000".equals(str(o, "StateId"))) {
            if (charge(s, bh) == null) return result("2", "未查询到支付记录");
            OrderRoutes.state(o, "1000001", "付款时间");
            MessageRoutes.notify(s, q.user(), "1000001", "订单支付成功", "您的订单" + bh + "已支付成功，商家将尽快为您发货。");
        }
        return result("1", q.param("UID") != null ? url(str(s.data, "paySuccessPage") + bh) : "支付成功");
    }
}
