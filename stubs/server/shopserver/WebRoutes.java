package shopserver;

import com.google.gson.JsonObject;

import static shopserver.ShopServer.*;

/**
 * Web-page (H5) payments of the replacement shop server (see ShopServer). A red-bag or merchant page makes
 * its own order number; Pay.aspx records it in "h5Orders" {Bh, UID, Money, PName, Info, State "0" / "1" paid,
 * AddTime, PayTime} and C/PayOk marks it paid.
 */
final class WebRoutes {
    static void register(ShopServer s) {
        s.route("C/PayOk", q -> {
            if (!q.valid()) return result("0", "请重新登录");
            JsonObject h = s.find("h5Orders", "Bh", q.param("Bh"));
            if (h == null || !q.user().equals(str(h, "UID")) || CartRoutes.charge(s, str(h, "Bh")) == null) return result("2", "未查询到支付记录");
            if (!"1".equals(str(h, "State"))) {
                h.addProperty("State", "1");
                h.addProperty("PayTime", now());
            }
            return result("1", "支付成功");
        });
    }
}
