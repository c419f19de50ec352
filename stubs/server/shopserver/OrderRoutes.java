package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static shopserver.ShopServer.*;

/**
 * Orders of the replacement shop server (see ShopServer): the order list and details, cancelling an unpaid
 * order, refunds (plain and with a reason), confirming receipt, urging shipment and the order QR code.
 * Data: "orders" (see ProductRoutes; plus Tkyy, TkInfo, Urged), "refundReasons" {Id, TypeName}.
 * States: 1000000 unpaid, 1000001 paid, 1000002 awaiting the deal, 1000003 awaiting delivery, 1000004 shipped,
 * 1000005 completed, 1000007 refunding, 1000008 closed. No app call ships an order or finishes a refund;
 * the seed holds orders in those states.
 */
final class OrderRoutes {
    static final Map<String, String> NAMES = new HashMap<>();

    static {
        String[] n = {"待付款", "已付款", "待交易", "待收货", "已发货", "已完成", "", "退款中", "已关闭"};
        for (int i = 0; i < n.length; i++) if (!n[i].isEmpty()) NAMES.put(String.valueOf(1000000 + i), n[i]);
    }

    static void register(ShopServer s) {
        s.route("Order/List", q -> list(s, q));
        s.route("Order/Info", q -> info(s, q));
        s.route("Order/CancelOrder", q -> cancel(s, q));
        s.route("Order/Tk", q -> refund(s, q, false));
        s.route("Order/Refunding", q -> refund(s, q, true));
        s.route("Order/QrTakeDelivery", q -> receive(s, q));
        s.route("Plugin/TkyyList", q -> out(s.list("refundReasons")));
        s.route("Order/DeliveryRequest", q -> urge(s, q));
        s.route("GetQrCode.aspx", q -> qrCode(s, q));
    }

    /** Moves the order to state id and adds the time line "label：now". */
    static void state(JsonObject o, String id, String label) {
        o.addProperty("StateId", id);
        o.addProperty("StateName", NAMES.get(id));
        if (!o.has("OrderTime")) o.add("OrderTime", new JsonArray());
        JsonObject t = new JsonObject();
        t.addProperty("OrderTime", label + "：" + now());
        o.getAsJsonArray("OrderTime").add(t);
    }

    /** Σ Count × field over the order lines. */
    static int total(JsonObject o, String field) {
        int t = 0;
        for (JsonObject l : objs(o.getAsJsonArray("ot"))) t += Math.max(1, num(str(l, "Count"))) * num(str(l, field));
        return t;
    }

    /** The order Bh of the code's user, or null. */
    private static JsonObject mine(ShopServer s, Req q) {
        JsonObject o = q.valid() ? s.find("orders", "Bh", q.param("Bh")) : null;
        return o != null && q.user().equals(str(o, "UID")) ? o : null;
    }

    private static String in(JsonObject o, String... states) {
        for (String st : states) if (st.equals(str(o, "StateId"))) return st;
        return null;
    }

    /** One OrderListBean per order: the first line's product, the order totals; newest first. */
    private static Object list(ShopServer s, Req q) {
        JsonArray a = new JsonArray();
        if (!q.valid()) return a;
        List<JsonObject> os = objs(s.list("orders"));
        os.sort(Comparator.comparing((JsonObject o) -> str(o, "AddTime")).thenComparing(o -> str(o, "Bh")).reversed());
        for (JsonObject o : os) {
            JsonArray ot = o.getAsJsonArray("ot");
            if (!q.user().equals(str(o, "UID")) || ot == null || ot.size() == 0) continue;
            JsonObject r = row(o, ot.get(0).getAsJsonObject());
            if (ot.size() > 1) r.addProperty("ProductName", str(r, "ProductName") + "等" + ot.size() + "件商品");
            r.addProperty("Money", String.valueOf(total(o, "Money")));
            r.addProperty("Money_Pay", String.valueOf(total(o, "Money_Pay")));
            a.add(r);
        }
        return a;
    }

    private static JsonObject row(JsonObject o, JsonObject line) {
        JsonObject r = pick(line, "ProductCode", "ProductName", "Img", "TmImg");
        r.addProperty("Tm", str(line, "Tm").isEmpty() ? "0" : str(line, "Tm"));
        for (Map.Entry<String, JsonElement> e : pick(o, "Bh", "StateId", "StateName", "Info", "ChId", "OrderUrl").entrySet()) r.add(e.getKey(), e.getValue());
        r.addProperty("Tel", str(o, "Tel").isEmpty() ? str(o, "SjTel") : str(o, "Tel"));
        r.addProperty("OrderId", str(o, "Bh"));
        return r;
    }

    /** OrderDetailsBean; each line's Money / Money_Pay is Count × price (the pay button sums Money_Pay). */
    private static Object info(ShopServer s, Req q) {
        JsonObject o = mine(s, q);
        if (o == null) return new JsonArray();
        JsonObject d = pick(o, "Bh", "StateId", "StateName", "ShrName", "ShrTel", "ShrAddr", "SjTel");
        d.add("OrderTime", out(o.has("OrderTime") ? o.get("OrderTime") : new JsonArray()));
        JsonArray ot = new JsonArray();
        for (JsonObject l : objs(o.getAsJsonArray("ot"))) {
            int n = Math.max(1, num(str(l, "Count")));
            JsonObject r = row(o, l);
            if (n > 1) r.addProperty("ProductName", str(l, "ProductName") + " ×" + n);
            r.addProperty("Money", String.valueOf(n * num(str(l, "Money"))));
            r.addProperty("Money_Pay", String.valueOf(n * num(str(l, "Money_Pay"))));
            ot.add(r);
        }
        d.add("ot", ot);
        return arr(d);
    }

    /** An unpaid order is removed. */
    private static Object cancel(ShopServer s, Req q) {
        if (!q.valid()) return result("0", "请重新登录");
        JsonObject o = mine(s, q);
        if (o == null) return result("2", "订单不存在");
        if (in(o, "1000000") == null) return result("2", "该订单不能取消");
        s.list("orders").remove(o);
        return result("1", "订单已取消");
    }

    /** Paid (1000001 / 1000002) → 1000007; the form (Order/Refunding) needs a reason Tkyy (its Id). */
    private static Object refund(ShopServer s, Req q, boolean form) {
        if (!q.valid()) return result("0", "请重新登录");
        JsonObject o = mine(s, q), why = form ? s.find("refundReasons", "Id", q.param("Tkyy")) : null;
        if (o == null) return result("2", "订单不存在");
        if (form && why == null) return result("2", "请选择退款原因");
        if (in(o, "1000001", "1000002") == null) return result("2", "该订单不能申请退款");
        state(o, "1000007", "申请退款");
        o.addProperty("Tkyy", str(why, "TypeName"));
        o.addProperty("TkInfo", q.param("Info") == null ? "" : q.param("Info"));
        MessageRoutes.notify(s, q.user(), "1000001", "退款申请已提交", "您的订单" + str(o, "Bh") + "已申请退款，商家将尽快处理。");
        return result("1", "退款申请已提交，请等待商家处理");
    }

    /** Shipped (1000004) → completed (1000005). */
    private static Object receive(ShopServer s, Req q) {
        if (!q.valid()) return result("0", "请重新登录");
        JsonObject o = mine(s, q);
        if (o == null) return result("2", "订单不存在");
        if (in(o, "1000004") == null) return result("2", "该订单不能确认收货");
        state(o, "1000005", "完成时间");
        return result("1", "确认收货成功");
    }

    /** Urge shipment of a paid, not yet shipped order (recorded as Urged). */
    private static Object urge(ShopServer s, Req q) {
        if (!q.valid()) return result("0", "请重新登录");
        JsonObject o = mine(s, q);
        if (o == null) return result("2", "订单不存在");
        if (in(o, "1000001", "1000002", "1000003") == null) return result("2", "该订单不能催发货");
        o.addProperty("Urged", now());
        return result("1", "已提醒商家尽快发货");
    }

    /** GetQrCode.aspx?<code>&Bh=: Tip = the QR image URL of a paid, not closed order. */
    private static Object qrCode(ShopServer s, Req q) {
        JsonObject o = mine(s, q);
        if (o == null) return result("2", "订单不存在");
        if (in(o, "1000001", "1000002", "1000003", "1000004", "1000005") == null) return result("2", "该订单暂无二维码");
        return result("1", img("qr_" + str(o, "Bh") + ".png"));
    }
}
