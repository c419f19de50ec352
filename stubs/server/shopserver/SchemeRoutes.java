package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static shopserver.ShopServer.*;

/**
 * Design schemes of the replacement shop server (see ShopServer): filters and sort options, the scheme
 * list, communities and floor plans, a scheme's spaces with products, favourites and the cart state.
 * Data: "conditions" {ConditionId, ConditionName, ValueName, Flag, ot:[{Id, TypeName}]} (a list filter
 * param named ValueName must equal the row's field ValueName unless "0"), "pxList", "schemes" (Flag "0"
 * whole-house / "1" single-image), "homeAreas", "communities", "layouts", "spaces" {PlId, LayoutSpaceCode,
 * LayoutSpaceName, ot:[ProductCode]}, "favourites" {UID, PCode (PlId or ProductCode), Flag}.
 */
final class SchemeRoutes {
    static final int PAGE = 10;

    static void register(ShopServer s) {
        s.route("Plugin/ConditionList", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : objs(s.list("conditions")))
                if (str(c, "Flag").equals(q.param("Flag"))) a.add(pick(c, "ConditionId", "ConditionName", "ValueName"));
            return a;
        });
        s.route("Plugin/TypeList", q -> {
            for (JsonObject c : objs(s.list("conditions")))
                if (str(c, "ConditionId").equals(q.param("ConditionId")) && (q.param("Flag") == null || str(c, "Flag").equals(q.param("Flag"))))
                    return arr(pick(c, "ot"));
            return new JsonArray();
        });
        s.route("Plugin/PxList", q -> out(s.list("pxList")));
        s.route("C/ProjectList", q -> projects(s, q));
        s.route("C/FindCommunity", q -> {
            JsonArray a = new JsonArray();
            String k = q.param("KeyWord") == null ? "" : q.param("KeyWord").trim();
            for (JsonObject c : objs(s.list("communities")))
                if (!k.isEmpty() && str(c, "CommunityName").contains(k)) a.add(pick(c, "CommunityId", "CommunityName"));
            return a;
        });
        s.route("C/LayoutList", q -> layouts(s, q));
        s.route("c/MyHomePostion", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject h : objs(s.list("homeAreas"))) {
                JsonObject o = pick(h, "AreaId", "AreaName");
                JsonArray ot = new JsonArray();
                for (JsonObject c : objs(s.list("communities")))
                    if (str(c, "AreaId").equals(str(h, "AreaId"))) ot.add(pick(c, "CommunityId", "CommunityName"));
                o.add("ot", ot);
                a.add(o);
            }
            return a;
        });
        s.route("C/ProjectLayoutSpaceProductList", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject sp : objs(s.list("spaces")))
                if (str(sp, "PlId").equals(q.param("PlId"))) {
                    JsonObject o = pick(sp, "LayoutSpaceName");
                    o.add("ot", ProductRoutes.beans(s, sp.getAsJsonArray("ot")));
                    a.add(o);
                }
            return a;
        });
        s.route("Favourite/Add", q -> toggle(s, q));
        s.route("Favourite/FavouriteState", q -> result(q.valid() && favourite(s, q.user(), q.param("PCode")) != null ? "1" : "0", ""));
        s.route("Favourite/List", q -> favourites(s, q, true));
        s.route("Favourite/ProductList", q -> favourites(s, q, false));
        s.route("Favourite/AddMore", q -> addMore(s, q));
        s.route("Cart/State", q -> result(q.valid() && s.find("carts", "UID", q.user()) != null ? "1" : "0", ""));
    }

    /** FanganBean of a scheme. */
    static JsonObject bean(JsonObject sc) {
        return pick(sc, "PlId", "PlName", "PlTitle", "Img", "PanoramaUrl", "ShareUrl", "DesignerImg", "DesignerUrl", "FavouriteSum", "NewImg", "Glasses");
    }

    /** Whether row passes every condition filter of the given Flag sent in q. */
    static boolean matches(ShopServer s, JsonObject row, Req q, String flag) {
        for (JsonObject c : objs(s.list("conditions"))) {
            String key = str(c, "ValueName"), v = q.param(key);
            if (str(c, "Flag").equals(flag) && !any(v) && !v.equals(str(row, key))) return false;
        }
        return true;
    }

    /** Px: "1" newest, "2" most popular (hot field), "3" / "4" price up / down; else as stored. */
    static void sort(List<JsonObject> rows, String px, String hot, String price) {
        Comparator<JsonObject> c = "1".equals(px) ? Comparator.comparing((JsonObject o) -> str(o, "AddTime")).reversed()
                : "2".equals(px) ? Comparator.comparingInt((JsonObject o) -> -num(str(o, hot)))
                : "3".equals(px) ? Comparator.comparingInt((JsonObject o) -> num(str(o, price)))
                : "4".equals(px) ? Comparator.comparingInt((JsonObject o) -> -num(str(o, price))) : null;
        if (c != null) rows.sort(c);
    }

    private static Object projects(ShopServer s, Req q) {
        String flag = any(q.param("Flag")) ? "0" : q.param("Flag"), layout = q.param("LayoutId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject sc : objs(s.list("schemes")))
            if (str(sc, "Flag").equals(flag) && (any(layout) || layout.equals(str(sc, "LayoutId"))) && matches(s, sc, q, flag)) rows.add(sc);
        sort(rows, q.param("Px"), "FavouriteSum", "Money");
        List<JsonObject> beans = new ArrayList<>();
        for (JsonObject sc : rows) beans.add(bean(sc));
        return page(beans, q.param("Page"), PAGE);
    }

    /** By CommunityName or CommunityId; RoomSum "0" = all. */
    private static Object layouts(ShopServer s, Req q) {
        JsonObject c = q.param("CommunityId") != null ? s.find("communities", "CommunityId", q.param("CommunityId"))
                : s.find("communities", "CommunityName", q.param("CommunityName"));
        JsonArray a = new JsonArray();
        if (c == null) return a;
        for (JsonObject l : objs(s.list("layouts")))
            if (str(l, "CommunityId").equals(str(c, "CommunityId")) && (any(q.param("RoomSum")) || q.param("RoomSum").equals(str(l, "RoomSum")))) {
                JsonObject o = pick(l, "LayoutId", "LayoutName", "Img", "RoomSum");
                o.addProperty("CommunityName", str(c, "CommunityName"));
                a.add(o);
            }
        return a;
    }

    static JsonObject favourite(ShopServer s, String uid, String code) {
        for (JsonObject f : objs(s.list("favourites")))
            if (str(f, "UID").equals(uid) && str(f, "PCode").equals(code)) return f;
        return null;
    }

    /** Adds (Result "1") or removes (Result "2") a scheme or product favourite; a scheme's FavouriteSum follows. */
    private static Object toggle(ShopServer s, Req q) {
        if (!q.valid()) return result("0", "请重新登录");
        String code = q.param("PCode");
        JsonObject sc = s.find("schemes", "PlId", code), f = favourite(s, q.user(), code);
        if (sc == null && s.find("products", "ProductCode", code) == null) return result("3", "收藏的内容不存在");
        if (f != null) s.list("favourites").remove(f);
        else {
            JsonObject n = new JsonObject();
            n.addProperty("UID", q.user());
            n.addProperty("PCode", code);
            n.addProperty("Flag", q.param("Flag") == null ? "1" : q.param("Flag"));
            s.list("favourites").add(n);
        }
        if (sc != null) sc.addProperty("FavouriteSum", String.valueOf(Math.max(0, num(str(sc, "FavouriteSum")) + (f == null ? 1 : -1))));
        return f == null ? result("1", "收藏成功") : result("2", "已取消收藏");
    }

    /** The code's user's favourite schemes or products, newest first. */
    private static Object favourites(ShopServer s, Req q, boolean schemes) {
        JsonArray a = new JsonArray();
        if (!q.valid()) return a;
        List<JsonObject> fs = objs(s.list("favourites"));
        Collections.reverse(fs);
        for (JsonObject f : fs) {
            if (!str(f, "UID").equals(q.user())) continue;
            JsonObject o = schemes ? s.find("schemes", "PlId", str(f, "PCode")) : s.find("products", "ProductCode", str(f, "PCode"));
            if (o != null) a.add(schemes ? bean(o) : ProductRoutes.bean(o));
        }
        return a;
    }

    /** PCode = comma-separated CartIDs of the user's cart lines; their products become favourites (lines stay). */
    private static Object addMore(ShopServer s, Req q) {
        if (!q.valid()) return result("0", "请重新登录");
        int n = 0;
        for (String id : (q.param("PCode") == null ? "" : q.param("PCode")).split(",")) {
            JsonObject line = s.find("carts", "CartID", id.trim());
            if (line == null || !str(line, "UID").equals(q.user())) continue;
            n++;
            if (favourite(s, q.user(), str(line, "ProductCode")) == null) {
                JsonObject f = new JsonObject();
                f.addProperty("UID", q.user());
                f.addProperty("PCode", str(line, "ProductCode"));
                f.addProperty("Flag", "3");
                s.list("favourites").add(f);
            }
        }
        return n == 0 ? result("2", "请选择商品") : result("1", "已移入收藏夹");
    }
}
