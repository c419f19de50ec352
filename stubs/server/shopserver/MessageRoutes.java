package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static shopserver.ShopServer.*;

/**
 * Messages and "about us" of the replacement shop server (see ShopServer). Data: "messages" {Id, UID ("" =
 * for everyone, read flags then in ReadBy, a uid csv), TypeId, Title, Info, Img, AddTime, Read}, "aboutUs".
 * Order payments, refund requests, bought coupons and signed contracts add messages (notify).
 */
final class MessageRoutes {
    static void register(ShopServer s) {
        s.route("C/MemberMsgList", q -> list(s, q.valid() ? q.user() : null));
        s.route("C/MsgRead", q -> read(s, q));
        s.route("Plugin/AboutUs", q -> arr(pick(s.data.getAsJsonObject("aboutUs"), "CopyRight", "Xkxy", "Zcwm", "Tbsm", "ShareTitle", "ShareInfo", "ShareUrl", "ShareImg")));
    }

    /** Adds an unread message for uid. */
    static void notify(ShopServer s, String uid, String typeId, String title, String info) {
        JsonObject m = new JsonObject();
        m.addProperty("Id", s.nextId("messages", "Id"));
        m.addProperty("UID", uid);
        m.addProperty("TypeId", typeId);
        m.addProperty("Title", title);
        m.addProperty("Info", info);
        m.addProperty("Img", "1000006".equals(typeId) ? "img/msg_quan.png" : "1000004".equals(typeId) ? "img/msg_dingzhi.png" : "img/msg_order.png");
        m.addProperty("AddTime", now());
        m.addProperty("Read", "0");
        s.list("messages").add(m);
    }

    private static boolean readBy(JsonObject m, String uid) {
        return uid != null && Arrays.asList(str(m, "ReadBy").split(",")).contains(uid);
    }

    /** The user's messages and those for everyone (only these when logged out), newest first. */
    private static Object list(ShopServer s, String uid) {
        List<JsonObject> ms = objs(s.list("messages"));
        ms.sort(Comparator.comparing((JsonObject m) -> str(m, "AddTime")).thenComparingInt(m -> num(str(m, "Id"))).reversed());
        JsonArray a = new JsonArray();
        for (JsonObject m : ms) {
            boolean all = str(m, "UID").isEmpty();
            if (!all && !str(m, "UID").equals(uid)) continue;
            JsonObject r = pick(m, "Id", "TypeId", "Title", "Info", "Img", "AddTime", "Read");
            if (all) r.addProperty("Read", readBy(m, uid) ? "1" : "0");
            a.add(r);
        }
        return a;
    }

    private static Object read(ShopServer s, Req q) {
        if (!q.valid()) return result("0", "请重新登录");
        JsonObject m = s.find("messages", "Id", q.param("MsgId"));
        if (m == null || !(str(m, "UID").isEmpty() || str(m, "UID").equals(q.user()))) return result("2", "消息不存在");
        if (!str(m, "UID").isEmpty()) m.addProperty("Read", "1");
        else if (!readBy(m, q.user())) m.addProperty("ReadBy", str(m, "ReadBy").isEmpty() ? q.user() : str(m, "ReadBy") + "," + q.user());
        return result("1", "");
    }
}
