package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.regex.Pattern;

import static shopserver.CartRoutes.blank;
import static shopserver.CartRoutes.dbl;
import static shopserver.ShopServer.*;

/**
 * Brand coupons and contracts of the replacement shop server (see ShopServer): coupons on sale, the
 * pre-purchase check, brands and shops for a contract, the member's coupon for a brand / shop, signing
 * a contract and using a coupon in a shop. Data: "coupons" {QuanId, BrandId, QuanName, Img, QuanMoney (face
 * value), QuanMoney_Pay (price), QuanBz, QuanUrl, QuanInfoUrl, Discount, Money_Pp (threshold), Tj, QuanTypeImg,
 * Btime, Etime, ShopIds (csv, "" = every shop of the brand), OnSale}, "memberCoupons" {Id, UID, QuanId, Money,
 * Used, AddTime, UseTime, UseShopId, UseMoney}, "shops" {ShopId, BrandId, ShopName, Addr, Tel, Jd, Wd},
 * "brands", "contracts". A coupon's order number (Bh) for Pay.aspx is "QB" + uid + "N" + QuanId (Pay.aspx takes
 * the coupon from it and grants it to the UID that pays); the use-coupon routes take QuanID = a memberCoupons Id.
 */
final class CouponRoutes {
    private static final String[] QUAN = {"QuanId", "QuanName", "Img", "QuanMoney", "QuanMoney_Pay", "QuanBz", "QuanUrl"};

    static void register(ShopServer s) {
        s.route("C/QList", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : objs(s.list("coupons"))) if ("1".equals(str(c, "OnSale"))) a.add(bean(c, q.valid() ? q.user() : null));
            return a;
        });
        s.route("Order/CheckQuan", q -> check(s, q));
        s.route("Plugin/BrandList", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject b : objs(s.list("brands"))) a.add(pick(b, "BrandId", "BrandName"));
            return a;
        });
        s.route("Plugin/ShopList", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject sh : objs(s.list("shops"))) if (str(sh, "BrandId").equals(q.param("BrandId"))) a.add(pick(sh, "ShopId", "ShopName"));
            return a;
        });
        s.route("Plugin/GetQuan", q -> getQuan(s, q));
        s.route("C/Qy", q -> sign(s, q));
        s.route("C/QuanShopInfo", q -> shopInfo(s, q));
        s.route("C/QUseCalculate", q -> use(s, q, false));
        s.route("C/QUseUpdate", q -> use(s, q, true));
    }

    /** BrandQuanBean of a coupon for uid. */
    static JsonObject bean(JsonObject c, String uid) {
        JsonObject o = pick(c, QUAN);
        o.addProperty("Bh", "QB" + (uid == null ? "0135790" : uid) + "N" + str(c, "QuanId"));
        return o;
    }

    /** The brand's first coupon on sale, or null. */
    static JsonObject onSale(ShopServer s, String brandId) {
        for (JsonObject c : objs(s.list("coupons"))) if ("1".equals(str(c, "OnSale")) && str(c, "BrandId").equals(brandId)) return c;
        return null;
    }

    /** The coupon on sale that bh names, whichever uid it was listed for, or null. */
    static JsonObject byBh(ShopServer s, String bh) {
        for (JsonObject c : objs(s.list("coupons"))) if ("1".equals(str(c, "OnSale")) && bh.matches("QB\\d+N" + Pattern.quote(str(c, "QuanId")))) return c;
        return null;
    }

    /** uid's unused coupon of QuanId, or null. */
    static JsonObject held(ShopServer s, String uid, String quanId) {
        for (JsonObject m : objs(s.list("memberCoupons")))
            if (str(m, "UID").equals(uid) && str(m, "QuanId").equals(quanId) && !"1".equals(str(m, "Used"))) return m;
        return null;
    }

    /** Gives uid a bought coupon. */
    static void grant(ShopServer s, String uid, JsonObject c) {
        JsonObject m = new JsonObject();
        m.addProperty("Id", s.nextId("memberCoupons", "Id"));
        m.addProperty("UID", uid);
        m.addProperty("QuanId", str(c, "QuanId"));
        m.addProperty("Money", String.valueOf(dbl(str(c, "QuanMoney"))));
        m.addProperty("Used", "0");
        m.addProperty("AddTime", now());
        m.addProperty("UseTime", "");
        s.list("memberCoupons").add(m);
        MessageRoutes.notify(s, uid, "1000006", "优惠券到账", str(c, "QuanName") + "已放入您的账户。");
    }

    private static boolean fits(JsonObject c, String shopId) {
        return str(c, "ShopIds").isEmpty() || Arrays.asList(str(c, "ShopIds").split(",")).contains(shopId);
    }

    /** Result "0" = may buy, else Tip. */
    private static Object check(ShopServer s, Req q) {
        if (!q.valid()) return result("2", "请重新登录");
        JsonObject c = s.find("coupons", "QuanId", q.param("QuanId"));
        if (c == null || !"1".equals(str(c, "OnSale"))) return result("2", "该优惠券已下架");
        if (held(s, q.user(), str(c, "QuanId")) != null) return result("1", "您已拥有该优惠券，请勿重复购买");
        return result("0", "");
    }

    /** The user's unused coupon (with its coupon) usable at the brand's shop, or null. */
    private static JsonObject[] heldFor(ShopServer s, String uid, String brandId, String shopId) {
        for (JsonObject m : objs(s.list("memberCoupons"))) {
            JsonObject c = s.find("coupons", "QuanId", str(m, "QuanId"));
            if (str(m, "UID").equals(uid) && !"1".equals(str(m, "Used")) && c != null && str(c, "BrandId").equals(brandId) && fits(c, shopId))
                return new JsonObject[]{m, c};
        }
        return null;
    }

    /** QuanXieYiBean: "1" the user holds one for this brand and shop, "0" none held but one on sale, "2" none. */
    private static Object getQuan(ShopServer s, Req q) {
        String uid = q.valid() ? q.user() : null, brandId = q.param("BrandId"), shopId = q.param("ShopId");
        JsonObject shop = s.find("shops", "ShopId", shopId);
        boolean ok = uid != null && shop != null && str(shop, "BrandId").equals(brandId);
        JsonObject[] held = ok ? heldFor(s, uid, brandId, shopId) : null;
        JsonObject sale = ok ? onSale(s, brandId) : null;
        if (sale != null && !fits(sale, shopId)) sale = null;
        JsonObject c = held != null ? held[1] : sale, o = c == null ? pick(new JsonObject(), QUAN) : bean(c, uid);
        o.addProperty("Result", held != null ? "1" : sale != null ? "0" : "2");
        o.addProperty("Discount", held != null ? String.valueOf(dbl(str(c, "Discount"))) : "1.0");
        o.addProperty("MemberQuanMoney", held != null ? String.valueOf(dbl(str(held[0], "Money"))) : "0.0");
        o.addProperty("Money", held != null ? str(held[0], "Money") : "0");
        o.addProperty("Money_Pp", held != null ? String.valueOf(num(str(c, "Money_Pp"))) : "0");
        o.addProperty("QuanInfoUrl", held != null ? url(str(c, "QuanInfoUrl")) : "");
        o.addProperty("QuanQrUrl", held != null ? img("quan_qr_" + str(held[0], "Id") + ".png") : "");
        if (c == null) o.addProperty("Bh", "");
        return arr(o);
    }

    /** Signs a contract after the deposit ("QY" charge) was paid; a coupon amount uses the held coupon. */
    private static Object sign(ShopServer s, Req q) {
        if (!q.valid()) return result("0", "请重新登录");
        String uid = q.user(), brandId = q.param("BrandId"), shopId = q.param("ShopId");
        JsonObject shop = s.find("shops", "ShopId", shopId);
        if (shop == null || !str(shop, "BrandId").equals(brandId)) return result("2", "请选择品牌和门店");
        if (q.param("Money") == null || !q.param("Money").trim().matches("\\d+") || num(q.param("Money")) <= 0) return result("2", "请输入合同金额");
        if (blank(q.param("Wgrq"))) return result("2", "请选择完工日期");
        JsonObject dep = null;
        for (JsonObject c : objs(s.list("charges")))
            if ("deposit".equals(str(c, "Kind")) && uid.equals(str(c, "UID")) && s.find("contracts", "DepositBh", str(c, "Bh")) == null) dep = c;
        if (dep == null) return result("2", "未查询到订金支付记录");
        JsonObject[] held = null;
        if (dbl(q.param("QuanMoney")) > 0 && (held = heldFor(s, uid, brandId, shopId)) == null) return result("2", "优惠券不可用");
        JsonObject k = new JsonObject();
        k.addProperty("Id", s.nextId("contracts", "Id"));
        k.addProperty("UID", uid);
        for (String f : new String[]{"BrandId", "ShopId", "Money", "QuanMoney", "Money_fact", "Money_dj", "Rzhb", "Wgrq"})
            k.addProperty(f, q.param(f) == null ? "" : q.param(f));
        k.addProperty("DepositBh", str(dep, "Bh"));
        k.addProperty("MemberQuanId", held == null ? "" : str(held[0], "Id"));
        k.addProperty("AddTime", now());
        s.list("contracts").add(k);
        if (held != null) {
            held[0].addProperty("Used", "1");
            held[0].addProperty("UseTime", now());
            held[0].addProperty("UseShopId", shopId);
        }
        MessageRoutes.notify(s, uid, "1000004", "签约成功", "您已与" + str(shop, "ShopName") + "签约，合同金额￥" + num(q.param("Money")) + "。");
        return result("1", "签约成功，门店将尽快与您联系！");
    }

    /** The user's coupon whose memberCoupons Id is QuanID (the id the coupon web page passes), or null. */
    private static JsonObject member(ShopServer s, String uid, String quanId) {
        JsonObject m = s.find("memberCoupons", "Id", quanId);
        return m != null && str(m, "UID").equals(uid) ? m : null;
    }

    /** QuanAndShopInfo: the coupon with the shops it can be used in (Flag "1" on the first). */
    private static Object shopInfo(ShopServer s, Req q) {
        JsonObject m = q.valid() ? member(s, q.user(), q.param("QuanID")) : null, c = m == null ? null : s.find("coupons", "QuanId", str(m, "QuanId"));
        if (c == null) return new JsonArray();
        JsonObject brand = s.find("brands", "BrandId", str(c, "BrandId")), o = pick(c, "Tj", "QuanName", "QuanTypeImg", "Btime", "Etime");
        o.addProperty("BrandName", str(brand, "BrandName"));
        o.addProperty("BrandLogo", url(str(brand, "Logo")));
        o.addProperty("Money", str(m, "Money"));
        JsonArray ot = new JsonArray();
        for (JsonObject sh : objs(s.list("shops")))
            if (str(sh, "BrandId").equals(str(c, "BrandId")) && fits(c, str(sh, "ShopId"))) {
                JsonObject x = pick(sh, "Addr", "ShopId", "Jd", "ShopName", "Tel", "Wd");
                x.addProperty("Distance", "0");
                x.addProperty("Flag", ot.size() == 0 ? "1" : "0");
                ot.add(x);
            }
        o.add("ot", ot);
        return arr(o);
    }

    private static JsonObject useReply(String r, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", r);
        o.addProperty("Result_Info", info);
        return o;
    }

    private static String yuan(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** QUseCalculateTabeBean (amount payable with the coupon) or QUseUpdateBean (the coupon is used). */
    private static Object use(ShopServer s, Req q, boolean update) {
        if (!q.valid()) return arr(useReply("0", "请重新登录"));
        JsonObject m = member(s, q.user(), q.param("QuanID")), c = m == null ? null : s.find("coupons", "QuanId", str(m, "QuanId"));
        JsonObject shop = s.find("shops", "ShopId", q.param("ShopId"));
        double money = dbl(q.param("Money"));
        String err = c == null ? "优惠券不存在" : "1".equals(str(m, "Used")) ? "优惠券已使用"
                : shop == null || !str(shop, "BrandId").equals(str(c, "BrandId")) || !fits(c, str(shop, "ShopId")) ? "该门店不能使用此优惠券"
                : money <= 0 ? "请输入消费金额" : null;
        if (err != null) return arr(useReply("2", err));
        double pay = Math.max(0, money >= num(str(c, "Money_Pp")) ? money - dbl(str(m, "Money")) : money * dbl(str(c, "Discount")));
        if (update) {
            m.addProperty("Used", "1");
            m.addProperty("UseTime", now());
            m.addProperty("UseShopId", str(shop, "ShopId"));
            m.addProperty("UseMoney", yuan(money));
            return arr(useReply("1", "使用成功，应付￥" + yuan(pay)));
        }
        JsonObject o = useReply("1", "可以使用");
        o.addProperty("Payable_Info", "应付金额：￥" + yuan(pay));
        o.addProperty("Rule_Info", str(c, "Tj"));
        return arr(o);
    }
}
