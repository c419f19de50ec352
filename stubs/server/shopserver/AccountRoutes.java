package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static shopserver.ShopServer.*;

/**
 * Login, splash, delivery areas, the member's addresses and avatar upload of the replacement shop
 * server (see ShopServer). Data: "users", "splash", "areas", "addresses" {Id, UID, Name, Tel, Area, Range, Addr, Flag}.
 */
final class AccountRoutes {
    private static final String[] ADDR = {"Name", "Tel", "Area", "Range", "Addr"};

    static void register(ShopServer s) {
        s.route("Member/Login", q -> login(s, q));
        s.route("Plugin/Splash", q -> out(s.list("splash")));
        s.route("Member/AreaRange", q -> out(s.list("areas")));
        s.route("Member/UserAddrList", q -> q.valid() ? addresses(s, q.user()) : new JsonArray());
        s.route("Member/AddMemberAddr", q -> save(s, q, false));
        s.route("Member/ModifyMemberAddr", q -> save(s, q, true));
        s.route("Member/SetDefaultMemberAddr", q -> setDefault(s, q));
        s.route("Member/DelMemberAddr", q -> delete(s, q));
        s.route("ChangeUserHeadImg.aspx", q -> headImg(s, q));
    }

    private static Object login(ShopServer s, Req q) {
        JsonObject u = s.find("users", "Tel", q.param("Tel"));
        if (u == null || !str(u, "Password").equals(q.param("Password"))) {
            JsonObject r = res("2", "手机号或密码错误");
            for (String k : new String[]{"UID", "Tel", "HeadImg"}) r.addProperty(k, "");
            return arr(r);
        }
        JsonObject r = res("1", "登录成功");
        for (Map.Entry<String, JsonElement> e : pick(u, "UID", "Tel", "HeadImg").entrySet()) r.add(e.getKey(), e.getValue());
        return arr(r);
    }

    /** The user's addresses. */
    static JsonArray addresses(ShopServer s, String uid) {
        JsonArray a = new JsonArray();
        for (JsonObject o : objs(s.list("addresses"))) if (uid.equals(str(o, "UID"))) a.add(out(o));
        return a;
    }

    /** The user's default address (Flag "1"), else the first, else null. */
    static JsonObject defaultAddress(ShopServer s, String uid) {
        JsonObject first = null;
        for (JsonObject o : objs(s.list("addresses"))) {
            if (!uid.equals(str(o, "UID"))) continue;
            if ("1".equals(str(o, "Flag"))) return o;
            if (first == null) first = o;
        }
        return first;
    }

    private static JsonObject owned(ShopServer s, Req q) {
        JsonObject a = s.find("addresses", "Id", q.param("Id"));
        return a != null && str(a, "UID").equals(q.user()) ? a : null;
    }

    private static Object save(ShopServer s, Req q, boolean modify) {
        if (!q.valid()) return result("0", "请重新登录");
        for (String k : ADDR) if (q.param(k) == null || q.param(k).trim().isEmpty()) return result("2", "请填写完整的收货信息");
        JsonObject a = modify ? owned(s, q) : new JsonObject();
        if (a == null) return result("2", "地址不存在");
        if (!modify) {
            a.addProperty("Id", s.nextId("addresses", "Id"));
            a.addProperty("UID", q.user());
            a.addProperty("Flag", defaultAddress(s, q.user()) == null ? "1" : "0");
            s.list("addresses").add(a);
        }
        for (String k : ADDR) a.addProperty(k, q.param(k).trim());
        return result("1", modify ? "修改成功" : "添加成功");
    }

    private static Object setDefault(ShopServer s, Req q) {
        if (!q.valid()) return result("0", "请重新登录");
        JsonObject a = owned(s, q);
        if (a == null) return result("2", "地址不存在");
        for (JsonObject o : objs(s.list("addresses"))) if (q.user().equals(str(o, "UID"))) o.addProperty("Flag", o == a ? "1" : "0");
        return result("1", "设置成功");
    }

    private static Object delete(ShopServer s, Req q) {
        if (!q.valid()) return result("0", "请重新登录");
        JsonObject a = owned(s, q);
        if (a == null) return result("2", "地址不存在");
        s.list("addresses").remove(a);
        JsonObject next = defaultAddress(s, q.user());
        if ("1".equals(str(a, "Flag")) && next != null) next.addProperty("Flag", "1");
        return result("1", "删除成功");
    }

    /** Multipart UID + File (no time code): stores the image, Tip = its URL. */
    private static Object headImg(ShopServer s, Req q) {
        JsonObject u = s.user(q.param("UID"));
        byte[] f = q.files.get("File");
        if (u == null) return result("0", "请重新登录");
        if (f == null) return result("2", "请选择图片");
        String name = "head_" + str(u, "UID") + "_" + System.currentTimeMillis() + ".jpg";
        s.images.put(name, f);
        u.addProperty("HeadImg", "img/" + name);
        return result("1", img(name));
    }
}
