package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small working replacement for the shop's HTTP server, which can't be had here. It answers the
 * app's API (Ctrl/Action routes, see the route classes) from an in-memory state seeded from
 * shop-data.json; every reply is computed from that state, there are no canned replies, and changes
 * (addresses, favourites, carts, orders...) live until stop(). Listens on 127.0.0.1 only.
 * Tests: ShopServer.start(0) then AppConfig.SERVER_URL = s.baseUrl(). Standalone: java shopserver.ShopServer [port].
 * Image and page names in the data are relative ("img/p1.png", "web/...") and become full URLs at reply time.
 */
public final class ShopServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final ThreadLocal<String> BASE = new ThreadLocal<>();
    private static volatile String lastBase = "http://127.0.0.1:8080/";
    private static byte[] placeholder;

    public final JsonObject data;
    final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final String base;

    private ShopServer(int port) throws IOException {
        data = new JsonParser().parse(load()).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        lastBase = base;
        AccountRoutes.register(this);
        HomeRoutes.register(this);
        SchemeRoutes.register(this);
        ProductRoutes.register(this);
        CartRoutes.register(this);
        OrderRoutes.register(this);
        MessageRoutes.register(this);
        CouponRoutes.register(this);
        WebRoutes.register(this);
        http.createContext("/", this::serve);
    }

    /** 0 = any free port; every call loads a fresh state from the data file. */
    public static ShopServer start(int port) throws IOException {
        ShopServer s = new ShopServer(port);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** Tests: from now on the route at path ("Ctrl/Action") answers a null body, as a server with nothing to send may. */
    public void answerNull(String path) {
        routes.put(path.toLowerCase(), q -> null);
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("shop server at " + s.baseUrl());
    }

    /** path "Ctrl/Action" or "Pay.aspx"; matched case-insensitively under any base. */
    void route(String path, Route r) {
        if (routes.put(path.toLowerCase(), r) != null) System.err.println("shopserver: route registered twice: " + path);
    }

    private static String load() throws IOException {
        File f = new File("stubs/server/shop-data.json");
        if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        InputStream in = ShopServer.class.getResourceAsStream("/shop-data.json");
        if (in == null) throw new IOException("shop-data.json not found");
        try (InputStream i = in) {
            return new String(readAll(i), StandardCharsets.UTF_8);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void serve(HttpExchange ex) throws IOException {
        BASE.set(base);
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] out;
        try {
            String[] seg = Arrays.stream(ex.getRequestURI().getPath().split("/")).filter(x -> !x.isEmpty()).toArray(String[]::new);
            int img = Arrays.asList(seg).indexOf("img");
            synchronized (this) {
                if ("GET".equals(ex.getRequestMethod()) && img >= 0 && img + 1 < seg.length) {
                    String name = String.join("/", Arrays.copyOfRange(seg, img + 1, seg.length));
                    out = images.containsKey(name) ? images.get(name) : placeholder();
                    type = name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
                } else {
                    Route r = null;
                    int at = 0, len = 0;
                    for (int i = 0; i < seg.length && r == null; i++) {
                        if (i + 1 < seg.length && (r = routes.get((seg[i] + "/" + seg[i + 1]).toLowerCase())) != null) len = 2;
                        else if ((r = routes.get(seg[i].toLowerCase())) != null) len = 1;
                        at = i;
                    }
                    if (r == null) {
                        status = 404;
                        out = "not found".getBytes(StandardCharsets.UTF_8);
                    } else {
                        Req q = new Req(this, ex.getRequestMethod(), Arrays.copyOfRange(seg, at, seg.length), len,
                                ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
                        out = GSON.toJson(r.handle(q)).getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain;charset=UTF-8";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static synchronized byte[] placeholder() throws IOException {
        if (placeholder == null) {
            BufferedImage im = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 120; x++) for (int y = 0; y < 120; y++) im.setRGB(x, y, 0xDDDDDD);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(im, "png", o);
            placeholder = o.toByteArray();
        }
        return placeholder;
    }

    // ---- reply helpers -------------------------------------------------------------------------

    /** [{"Result":r,"Tip":tip}] */
    static List<Map<String, String>> result(String r, String tip) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("Result", r);
        m.put("Tip", tip == null ? "" : tip);
        List<Map<String, String>> l = new ArrayList<>();
        l.add(m);
        return l;
    }

    /** {"Result":r,"Tip":tip} as an object, for replies that add fields to it. */
    static JsonObject res(String r, String tip) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", r);
        o.addProperty("Tip", tip);
        return o;
    }

    static JsonArray arr(JsonElement... es) {
        JsonArray a = new JsonArray();
        for (JsonElement e : es) a.add(e);
        return a;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String base() {
        String b = BASE.get();
        return b != null ? b : lastBase;
    }

    static String img(String name) {
        return base() + "img/" + name;
    }

    /** Relative image or page names ("img/...", "web/...") become full URLs on this server. */
    static String url(String v) {
        return v.startsWith("img/") || v.startsWith("web/") ? base() + v : v;
    }

    /** Deep copy for a reply: every value a string (null -> ""), relative names -> URLs. */
    static JsonElement out(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonPrimitive("");
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(out(x));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), out(x.getValue()));
            return o;
        }
        return new JsonPrimitive(url(e.getAsString()));
    }

    /** The listed keys of o as a reply object ("" for missing ones). */
    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.add(k, out(o.get(k)));
        return r;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(String v) {
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** true for null, "" and "0" (the app's "any" / "none"). */
    static boolean any(String v) {
        return v == null || v.trim().isEmpty() || "0".equals(v.trim());
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    /** One page (0-based) of reply rows, each given PageSum; [] past the end. */
    static JsonArray page(List<JsonObject> rows, String page, int size) {
        int p = Math.max(0, num(page == null ? "0" : page)), pages = (rows.size() + size - 1) / size;
        JsonArray a = new JsonArray();
        for (int i = p * size; i < Math.min(rows.size(), (p + 1) * size); i++) {
            rows.get(i).addProperty("PageSum", String.valueOf(pages));
            a.add(rows.get(i));
        }
        return a;
    }

    // ---- state helpers -------------------------------------------------------------------------

    /** The data array under key, created empty when absent. */
    JsonArray list(String key) {
        if (!data.has(key)) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }

    /** First object in data[key] whose field equals value, or null. */
    JsonObject find(String key, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : list(key))
            if (value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        return null;
    }

    JsonObject user(String uid) {
        return find("users", "UID", uid);
    }

    /** max numeric field in data[key] + 1, as a string. */
    String nextId(String key, String field) {
        int max = 0;
        for (JsonElement e : list(key)) max = Math.max(max, num(str(e.getAsJsonObject(), field)));
        return String.valueOf(max + 1);
    }

    /** A new order number, unique among data "orders": yyyyMMddHHmmss + 3 digits. */
    String newBh() {
        String t = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        for (int i = list("orders").size() + 1; ; i++) {
            String bh = t + String.format("%03d", i % 1000);
            if (find("orders", "Bh", bh) == null) return bh;
        }
    }
}
