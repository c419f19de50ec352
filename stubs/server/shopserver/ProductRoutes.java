package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static shopserver.ShopServer.*;

/**
 * Products of the replacement shop server (see ShopServer): the product list and search, categories,
 * hot words, adding to the cart and the buy-now order. Data: "products" (DlId, XlId, condition fields
 * Style / Price / Color, Sales, AddTime besides the DanpinBean fields), "categories", "hotWords",
 * "carts" {CartID, UID, ProductCode, ProjectCode, LayoutSpaceCode, Count + product snapshot},
 * "orders" {Bh, UID, StateId, StateName, ShrName, ShrTel, ShrAddr, SjTel, Tel, AddTime, Bill,
 * OrderTime:[{OrderTime}], ot:[{ProductCode, ProductName, Img, Money, Money_Pay, Count, Tm, TmImg}]}.
 */
final class ProductRoutes {
    static final int PAGE = 10;

    static void register(ShopServer s) {
        s.route("C/ProductList", q -> products(s, q));
        s.route("C/ProductSearch", q -> search(s, q.param("KeyWord")));
        s.route("c/ProductDl", q -> out(s.list("categories")));
        s.route("C/HotWord", q -> out(s.list("hotWords")));
        s.route("Cart/Add", q -> addToCart(s, q));
        s.route("C/ProductBuyQr", q -> buyNow(s, q));
        s.route("Order/AddTmProductOrder", q -> buyNowOrder(s, q));
    }

    /** DanpinBean of a product. */
    static JsonObject bean(JsonObject p) {
        return pick(p, "ProductCode", "ProductName", "Img", "Money", "Money_MJ", "Money_Pay", "BrandId", "ProductUrl", "ShareUrl", "Tm", "TmImg", "TmTitle");
    }

    /** DanpinBeans of the listed product codes (unknown codes left out). */
    static JsonArray beans(ShopServer s, JsonArray codes) {
        JsonArray a = new JsonArray();
        if (codes != null) for (JsonElement c : codes) {
            JsonObject p = s.find("products", "ProductCode", c.getAsString());
            if (p != null) a.add(bean(p));
        }
        return a;
    }

    private static boolean named(JsonObject p, String keyWord) {
        return any(keyWord) || str(p, "ProductName").toLowerCase().contains(keyWord.trim().toLowerCase());
    }

    /** DlId / XlId ("0" = all), KeyWord ("0" = none), condition filters (Flag 2), Px, Page. */
    private static Object products(ShopServer s, Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : objs(s.list("products")))
            if ((any(q.param("DlId")) || q.param("DlId").equals(str(p, "DlId"))) && (any(q.param("XlId")) || q.param("XlId").equals(str(p, "XlId")))
                    && named(p, q.param("KeyWord")) && SchemeRoutes.matches(s, p, q, "2")) rows.add(p);
        SchemeRoutes.sort(rows, q.param("Px"), "Sales", "Money_MJ");
        List<JsonObject> beans = new ArrayList<>();
        for (JsonObject p : rows) beans.add(bean(p));
        return page(beans, q.param("Page"), PAGE);
    }

    /** Categories (with their sub-categories) that hold products named like keyWord. */
    private static Object search(ShopServer s, String keyWord) {
        JsonArray a = new JsonArray();
        if (any(keyWord)) return a;
        for (JsonObject c : objs(s.list("categories"))) {
            JsonArray subs = new JsonArray();
            for (JsonObject x : objs(c.getAsJsonArray("ot")))
                for (JsonObject p : objs(s.list("products")))
                    if (!any(str(x, "XlId")) && str(p, "XlId").equals(str(x, "XlId")) && named(p, keyWord)) {
                        subs.add(out(x));
                        break;
                    }
            if (subs.size() > 0) {
                JsonObject o = pick(c, "DlId", "DlName");
                o.add("ot", subs);
                a.add(o);
            }
        }
        return a;
    }

    /** Adds Count of a product to the user's cart, merging with the same product / scheme / space line. */
    private static Object addToCart(ShopServer s, Req q) {
        if (!q.valid()) return result("0", "请重新登录");
        JsonObject p = s.find("products", "ProductCode", q.param("ProductCode"));
        if (p == null) return result("2", "商品不存在");
        int count = Math.max(1, num(q.param("Count") == null ? "1" : q.param("Count")));
        String project = any(q.param("ProjectCode")) ? "0" : q.param("ProjectCode"), space = any(q.param("LayoutSpaceCode")) ? "0" : q.param("LayoutSpaceCode");
        for (JsonObject line : objs(s.list("carts")))
            if (str(line, "UID").equals(q.user()) && str(line, "ProductCode").equals(str(p, "ProductCode"))
                    && str(line, "ProjectCode").equals(project) && str(line, "LayoutSpaceCode").equals(space)) {
                line.addProperty("Count", String.valueOf(num(str(line, "Count")) + count));
                return result("1", "已加入购物车");
            }
        JsonObject line = new JsonObject();
        line.addProperty("CartID", s.nextId("carts", "CartID"));
        line.addProperty("UID", q.user());
        line.addProperty("ProjectCode", project);
        line.addProperty("LayoutSpaceCode", space);
        line.addProperty("Count", String.valueOf(count));
        for (String k : new String[]{"ProductCode", "ProductName", "Img", "Money", "Money_MJ", "Money_Pay", "ProductUrl", "BrandId", "BrandName", "StyleName"})
            line.addProperty(k, str(p, k));
        s.list("carts").add(line);
        return result("1", "已加入购物车");
    }

    /** NewOrderSureBean: the product and the code's user's default address ("" without a user or address). */
    private static Object buyNow(ShopServer s, Req q) {
        JsonObject p = s.find("products", "ProductCode", q.param("ProductCode"));
        if (p == null) return new JsonArray();
        JsonObject a = q.valid() ? AccountRoutes.defaultAddress(s, q.user()) : null, o = new JsonObject();
        o.addProperty("ShrName", str(a, "Name"));
        o.addProperty("ShrTel", str(a, "Tel"));
        o.addProperty("Addr", str(a, "Area") + str(a, "Range"));
        o.addProperty("AddrInfo", str(a, "Addr"));
        o.add("ot", arr(pick(p, "Img", "Money", "Money_MJ", "Money_Pay", "ProductCode", "ProductName")));
        return arr(o);
    }

    /** Creates an unpaid one-product order (Count 1 at Money_Pay) for the code's user. */
    private static Object buyNowOrder(ShopServer s, Req q) {
        if (!q.valid()) return arr(res("0", "请重新登录"));
        JsonObject p = s.find("products", "ProductCode", q.param("ProductCode"));
        if (p == null) return arr(res("2", "商品不存在"));
        String name = q.param("ShrName"), tel = q.param("ShrTel"), addr = q.param("Addr"), info = q.param("AddrInfo");
        if (name == null || name.trim().isEmpty() || addr == null || addr.trim().isEmpty() || info == null || info.trim().isEmpty())
            return arr(res("2", "请填写完整的收货信息"));
        if (tel == null || !tel.matches("1[34578]\\d{9}")) return arr(res("2", "手机号码有误"));
        String bh = s.newBh(), now = now();
        JsonObject o = new JsonObject(), time = new JsonObject(), line = new JsonObject();
        o.addProperty("Bh", bh);
        o.addProperty("UID", q.user());
        o.addProperty("StateId", "1000000");
        o.addProperty("StateName", "待付款");
        o.addProperty("ShrName", name.trim());
        o.addProperty("ShrTel", tel);
        o.addProperty("ShrAddr", addr.trim() + info.trim());
        o.addProperty("SjTel", str(s.data, "serviceTel"));
        o.addProperty("Tel", str(s.data, "serviceTel"));
        o.addProperty("AddTime", now);
        o.addProperty("Bill", "1".equals(q.param("bill")) ? "1" : "0");
        time.addProperty("OrderTime", "下单时间：" + now);
        o.add("OrderTime", arr(time));
        for (String k : new String[]{"ProductCode", "ProductName", "Img", "Money", "Money_Pay", "Tm", "TmImg"}) line.addProperty(k, str(p, k));
        line.addProperty("Count", "1");
        o.add("ot", arr(line));
        s.list("orders").add(o);
        JsonObject r = res("1", "订单提交成功");
        r.addProperty("Bh", bh);
        r.addProperty("PayMoney", str(p, "Money_Pay"));
        r.addProperty("PName", str(p, "ProductName"));
        r.addProperty("Info", str(p, "ProductName"));
        return arr(r);
    }
}
