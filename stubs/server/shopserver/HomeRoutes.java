package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static shopserver.ShopServer.*;

/**
 * Home screen of the replacement shop server (see ShopServer): banners, entry tiles, the flash sale and
 * the red packages. Data: "banners" (Ref = PlId for Type 2, ProductCode for Type 3), "lm",
 * "flashSale" {Title, Hours, ot:[ProductCode]} (OverTime = start + Hours), "redBags".
 */
final class HomeRoutes {
    static final int PAGE = 10;

    static void register(ShopServer s) {
        JsonObject sale = s.data.getAsJsonObject("flashSale");
        if (sale != null) sale.addProperty("OverTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + num(str(sale, "Hours")) * 3600_000L)));
        s.route("Plugin/Banner", q -> banners(s, "banners"));
        s.route("Plugin/Lm", q -> banners(s, "lm"));
        s.route("Plugin/Thms", q -> sale == null ? new JsonArray() : arr(flashSale(s, sale)));
        s.route("C/IndexRedBagList", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : objs(s.list("redBags"))) rows.add(out(r).getAsJsonObject());
            return page(rows, q.param("Page"), PAGE);
        });
    }

    /** BannerBean rows; Info = JSON of the referred scheme (Type 2) or product (Type 3). */
    private static JsonArray banners(ShopServer s, String key) {
        JsonArray a = new JsonArray();
        for (JsonObject b : objs(s.list(key))) {
            JsonObject o = pick(b, "Img", "Type", "Title", "Url", "BannerName", "ShareUrl", "ShareImg");
            JsonObject ref = "2".equals(str(b, "Type")) ? s.find("schemes", "PlId", str(b, "Ref"))
                    : "3".equals(str(b, "Type")) ? s.find("products", "ProductCode", str(b, "Ref")) : null;
            o.addProperty("Info", ref == null ? "" : GSON.toJson("2".equals(str(b, "Type")) ? SchemeRoutes.bean(ref) : ProductRoutes.bean(ref)));
            a.add(o);
        }
        return a;
    }

    private static JsonObject flashSale(ShopServer s, JsonObject sale) {
        JsonObject o = pick(sale, "Title", "OverTime");
        o.add("ot", ProductRoutes.beans(s, sale.getAsJsonArray("ot")));
        return o;
    }
}
