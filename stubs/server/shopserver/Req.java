package shopserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * One request to the replacement shop server (see ShopServer), with its params merged the way xUtils
 * 3.5.1 sends them: query string, x-www-form-urlencoded body, JSON object body, multipart fields and files.
 */
final class Req {
    final ShopServer s;
    String method, path;                  // path from "Ctrl/Action" on, without the base
    String code;                          // time code: last path segment of a GET, else param "authcode"
    final Map<String, String> p = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();

    Req(ShopServer s, String method, String[] seg, int routeLen, String rawQuery, String contentType, byte[] body) throws Exception {
        this.s = s;
        this.method = method;
        this.path = String.join("/", seg);
        String bare = form(rawQuery);
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("multipart/")) multipart(body, contentType.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0]);
        else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (ct.contains("json") || text.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet())
                    if (!e.getValue().isJsonNull()) p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            } else form(text);
        }
        if ("GET".equals(method) && seg.length > routeLen) code = seg[seg.length - 1];
        else code = p.containsKey("authcode") ? p.get("authcode") : bare;   // bare: "GetQrCode.aspx?<code>&Bh=..."
    }

    /** Adds a=b&c=d pairs to p; returns the first element without '=' (or null). */
    private String form(String s) throws Exception {
        String bare = null;
        if (s == null || s.isEmpty()) return null;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) {
                if (bare == null && !kv.isEmpty()) bare = URLDecoder.decode(kv, "UTF-8");
            } else p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return bare;
    }

    private void multipart(byte[] b, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, delim, 0);
        while (at >= 0) {
            int start = at + delim.length, next = indexOf(b, delim, start);
            if (next < 0 || start + 2 > b.length || b[start] == '-') break;
            int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (head < 0 || head > next) break;
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            int end = next - 2 >= head + 4 ? next - 2 : next;   // drop the CRLF before the delimiter
            byte[] content = Arrays.copyOfRange(b, head + 4, end);
            String name = attr(headers, "name"), file = attr(headers, "filename");
            if (name != null) {
                if (file != null) files.put(name, content);
                else p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(headers);
        return m.find() ? m.group(1).replace("\\\"", "\"") : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    String param(String k) {
        return p.get(k);
    }

    /** 7-char uid from the code (chars 8,10,...,20), null without a code or for the guest "0135790". */
    String user() {
        if (code == null || code.length() < 21) return null;
        StringBuilder u = new StringBuilder();
        for (int i = 8; i <= 20; i += 2) u.append(code.charAt(i));
        return "0135790".equals(u.toString()) ? null : u.toString();
    }

    /** The code's user exists and a UID param, where sent, is that user. */
    boolean valid() {
        String u = user();
        return u != null && s.user(u) != null && (p.get("UID") == null || u.equals(p.get("UID")));
    }
}
