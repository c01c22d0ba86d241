// Stand-in for the app's HTTP backend, which can't be had: a small server that serves every path the
// app calls, on any host name (the app reaches it through the JVM's http.proxyHost/http.proxyPort),
// from data it keeps in memory, seeded from stubs/server/seed.json. Replies use the envelope
// {"ret","code","msg","data"} in UTF-8.
package com.almetor.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static final String FILE_HOST = "http://files.example/files/";

    private final HttpServer server;
    /** Tables of rows, seeded from seed.json; every change a request makes is kept here. */
    private final Map<String, JsonArray> db = new HashMap<String, JsonArray>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int nextId = 1000;
    /** The last SMS code sent to each phone number: a real backend texts it to the phone. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    /** Local ports of the connections startTls() forwards, and the paths that arrived through them. */
    private final java.util.Set<Integer> tlsPorts = java.util.concurrent.ConcurrentHashMap.newKeySet();
    public final java.util.Set<String> tlsPaths = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private BackendServer(int port) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            db.put(e.getKey(), e.getValue().getAsJsonArray());
        }
        // The four downloadable packages are short fixed texts rather than installable APK files,
        // so a download here completes but the bytes cannot be installed as the app's real update
        // packages would be.
        files.put("platform.apk", "stand-in apk".getBytes(StandardCharsets.UTF_8));
        files.put("phone.apk", "stand-in phone apk".getBytes(StandardCharsets.UTF_8));
        files.put("camera.apk", "stand-in camera apk".getBytes(StandardCharsets.UTF_8));
        files.put("dl/0000000/com.lidroid.fileexplorer", "stand-in file explorer apk".getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    /** Starts the server on the given port (0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * For the app's https:// addresses: a port for https.proxyHost/https.proxyPort that answers CONNECT, ends TLS
     * with a self-signed certificate made by keytool (the keystore is returned; the client trusts it through
     * javax.net.ssl.trustStore, password "changeit") and forwards the plain requests to this server.
     */
    public synchronized String[] startTls() throws Exception {
        File ks = File.createTempFile("stub-tls", ".p12");
        ks.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias",
                "stub", "-dname", "CN=stub", "-ext", "SAN=dns:account.platform.example,dns:api.shop.example,dns:api.shop-platform.example,"
                + "dns:account.shop.example,dns:api.example,dns:files.example",
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "changeit").start().waitFor();
        java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
        store.load(Files.newInputStream(ks.toPath()), "changeit".toCharArray());
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
        kmf.init(store, "changeit".toCharArray());
        javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        java.net.ServerSocket tls = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                java.net.Socket raw = tls.accept();
                daemon(() -> {
                    InputStream in = raw.getInputStream();
                    for (int n = 0, c; n < 4 && (c = in.read()) >= 0; n = c == (n % 2 == 0 ? '\r' : '\n') ? n + 1 : 0) {
                    }
                    raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    javax.net.ssl.SSLSocket ssl = (javax.net.ssl.SSLSocket) ctx.getSocketFactory().createSocket(raw, null, 0, true);
                    ssl.setUseClientMode(false);
                    java.net.Socket plain = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), port());
                    tlsPorts.add(plain.getLocalPort());
                    daemon(() -> pipe(plain.getInputStream(), ssl.getOutputStream(), ssl));
                    pipe(ssl.getInputStream(), plain.getOutputStream(), plain);
                });
            }
        });
        return new String[]{String.valueOf(tls.getLocalPort()), ks.getPath()};
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // the connection ended
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static void pipe(InputStream in, OutputStream out, java.io.Closeable end) throws IOException {
        byte[] b = new byte[8192];
        try {
            for (int n; (n = in.read(b)) > 0; out.flush()) {
                out.write(b, 0, n);
            }
        } finally {
            end.close();
        }
    }

    /** Rows of a table, for checks from outside. */
    public synchronized JsonArray table(String name) {
        return rows(name);
    }

    // ---- transport ----

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=UTF-8";
        URI uri = ex.getRequestURI();
        String path = uri.getPath().replaceAll("/+", "/");
        if (tlsPorts.contains(ex.getRemoteAddress().getPort())) {
            tlsPaths.add(path);
        }
        try {
            if (path.startsWith("/files/") || path.startsWith("/img/") || path.startsWith("/apiv2/")) {
                String name = path.substring(path.indexOf('/', 1) + 1);
                byte[] data;
                synchronized (this) {
                    data = files.get(name);
                }
                // Any /img/ name that was not uploaded still gets a picture: png() draws a solid
                // 64×64 square coloured from the name's hash. So image requests under /img/ never
                // answer 404 here, while /files/ and /apiv2/ give 404 for names that were not
                // seeded or uploaded.
                if (data == null && path.startsWith("/img/")) {
                    data = png(name);
                }
                if (data == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                out = data;
                type = path.startsWith("/img/") || name.endsWith(".png") ? "image/png" : "application/octet-stream";
            } else {
                Map<String, String> p = params(ex, uri);
                String key = path.replaceFirst("^/(Platform-ecommerce/|CloudCommunity/)?", "");
                synchronized (this) {
                    out = route(key, p).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            out = reply(1, e.toString(), null).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Map<String, String> params(HttpExchange ex, URI uri) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        form(uri.getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        byte[] body = buf.toByteArray();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.contains("multipart/form-data")) {
            multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), p);
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else {
                form(text, p);
            }
        }
        return p;
    }

    private static void form(String text, Map<String, String> p) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    /** Text fields go into p; each file is stored and p gets "file" (the stored names, comma separated). */
    private void multipart(byte[] body, String boundary, Map<String, String> p) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (file.find()) {
                String stored;
                synchronized (this) {
                    stored = UUID.randomUUID().toString().substring(0, 8) + "_" + file.group(1);
                    files.put(stored, value.getBytes(StandardCharsets.ISO_8859_1));
                }
                String prev = p.get(name.group(1));
                p.put(name.group(1), prev == null ? stored : prev + "," + stored);
            } else {
                p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** A small solid PNG, its colour taken from the name, for pictures the seed data names. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(0x404040 | (name.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- envelope and table helpers ----

    private static JsonObject reply(int ret, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("code", ret == 0 ? 200 : 500);
        o.addProperty("msg", msg);
        o.add("data", data == null ? null : data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
        return o;
    }

    private static JsonObject ok(Object data) {
        return reply(0, "成功", data);
    }

    private static JsonObject fail(String msg) {
        return reply(1, msg, null);
    }

    private JsonArray rows(String table) {
        JsonArray a = db.get(table);
        if (a == null) {
            db.put(table, a = new JsonArray());
        }
        return a;
    }

    private List<JsonObject> find(String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : rows(table)) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private JsonObject one(String table, String col, String value) {
        for (JsonObject o : find(table, r -> eq(r, col, value))) {
            return o;
        }
        return null;
    }

    private static boolean eq(JsonObject r, String col, String value) {
        return value != null && r.has(col) && !r.get(col).isJsonNull() && s(r, col).equals(value);
    }

    private static String s(JsonObject r, String col) {
        JsonElement e = r.get(col);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Inserts a row made of the given params (minus the listed keys) with a new id. */
    private JsonObject insert(String table, Map<String, String> p, String... skip) {
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId++);
        copy(o, p, skip);
        rows(table).add(o);
        return o;
    }

    private static void copy(JsonObject o, Map<String, String> p, String... skip) {
        outer:
        for (Map.Entry<String, String> e : p.entrySet()) {
            for (String k : skip) {
                if (k.equals(e.getKey())) {
                    continue outer;
                }
            }
            if (!"id".equals(e.getKey())) {
                o.addProperty(e.getKey(), e.getValue());
            }
        }
    }

    private void remove(String table, Predicate<JsonObject> test) {
        JsonArray kept = new JsonArray();
        for (JsonElement e : rows(table)) {
            if (!test.test(e.getAsJsonObject())) {
                kept.add(e);
            }
        }
        db.put(table, kept);
    }

    private static JsonArray page(List<JsonObject> list, Map<String, String> p) {
        int start = (int) num(p.get("start"));
        int limit = p.containsKey("limit") ? (int) num(p.get("limit")) : list.size();
        JsonArray a = new JsonArray();
        for (int i = start; i < Math.min(list.size(), start + limit); i++) {
            a.add(list.get(i));
        }
        return a;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app sends passwords hashed (Md5Util.MD5New(Md5Util.MD5(pw))); the seed keeps them plain. */
    static String hash(String plain) {
        return md5(md5(plain) + "platform");
    }

    /** The hash the app sends for a password or pay password; seed rows keep them plain. */
    private static String secret(JsonObject u, String col) {
        boolean hashed = u.has(col.equals("password") ? "hashed" : "pay_hashed");
        return hashed ? s(u, col) : col.equals("password") ? hash(s(u, col)) : md5(s(u, col));
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = Math.PI / 180;
        double a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
                + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lon2 - lon1) * r / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private JsonObject user(Map<String, String> p) {
        JsonObject u = one("users", "userId", p.containsKey("user_id") ? p.get("user_id") : p.get("userId"));
        return u != null ? u : one("users", "itel", p.get("itel"));
    }

    private JsonObject loginData(JsonObject u) {
        JsonObject d = new JsonObject();
        JsonObject info = new JsonObject();
        for (String k : new String[]{"userId", "itel", "sessiontoken", "nickname"}) {
            info.add(k, u.get(k));
        }
        d.add("userInfo", info);
        d.add("shopInfo", one("shops", "user_id", s(u, "userId")));
        return d;
    }

    /** Filters, distance and paging shared by the shop and supply lists. */
    private JsonArray list(String table, Map<String, String> p, String priceCol) {
        double lat = num(p.get("latitude")), lon = num(p.get("longitude"));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject r : find(table, r -> !"1".equals(s(r, "state")))) {
            JsonObject shop = "shops".equals(table) ? r : one("shops", "id", s(r, "shop_id"));
            double d = distance(lat, lon, num(s(shop, "latitude")), num(s(shop, "longitude")));
            String key = p.get("key");
            if (!s(r, "trade_treecode").startsWith(p.getOrDefault("trade_treecode", ""))
                    || !s(r, "area_treecode").startsWith(p.getOrDefault("area_treecode", ""))
                    || key != null && !key.isEmpty() && !(s(r, "title") + s(r, "address") + s(r, "memo")).contains(key)
                    || p.containsKey("authenticate") && !eq(shop, "authenticate", p.get("authenticate"))
                    || p.containsKey("start_price") && num(s(r, priceCol)) < num(p.get("start_price"))
                    || p.containsKey("end_price") && num(p.get("end_price")) > 0 && num(s(r, priceCol)) > num(p.get("end_price"))
                    || p.containsKey("start_cautionmoney") && num(s(shop, "cautionmoney")) < num(p.get("start_cautionmoney"))
                    || p.containsKey("end_cautionmoney") && num(p.get("end_cautionmoney")) > 0 && num(s(shop, "cautionmoney")) > num(p.get("end_cautionmoney"))
                    || p.containsKey("distance") && d > num(p.get("distance")) * 1000) {
                continue;
            }
            JsonObject c = r.deepCopy();
            c.addProperty("distance", String.valueOf(Math.round(d)));
            out.add(c);
        }
        final String sort = p.getOrDefault("sort", "");
        // sort: the position in array_paixu (默认, 距离最近, 人气最高, 价格从低到高, 价格从高到低)
        Comparator<JsonObject> by = "2".equals(sort) ? Comparator.comparingDouble(o -> -num(s(o, "appraise")))
                : "3".equals(sort) ? Comparator.comparingDouble(o -> num(s(o, priceCol)))
                : "4".equals(sort) ? Comparator.comparingDouble(o -> -num(s(o, priceCol)))
                : Comparator.comparingDouble(o -> num(s(o, "distance")));
        out.sort(by);
        return page(out, p);
    }

    private JsonObject supplyDetail(JsonObject sup) {
        JsonObject c = sup.deepCopy();
        c.add("ruleList", new JsonArray());
        for (JsonObject rule : find("rules", r -> eq(r, "supply_id", s(sup, "id")))) {
            c.getAsJsonArray("ruleList").add(rule);
        }
        return c;
    }

    private JsonObject wallet(JsonObject u) {
        JsonObject w = new JsonObject();
        for (String k : new String[]{"remain_money", "income_money", "payout_money", "caution_money"}) {
            w.addProperty(k, new BigDecimal(s(u, k).isEmpty() ? "0" : s(u, k)));
        }
        return w;
    }

    /** A wallet record: type 1 is income, 2 expense. */
    private void record(JsonObject u, BigDecimal amount, String remark) {
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId++);
        r.addProperty("user_id", s(u, "userId"));
        r.addProperty("money", amount.abs().toPlainString());
        r.addProperty("type", amount.signum() < 0 ? 2 : 1);
        r.addProperty("remark", remark);
        r.addProperty("create_time", now());
        rows("records").add(r);
    }

    /** Each uploaded file in every size the app reads, with the picture's height/width ratio (1 for other files). */
    private JsonArray upload(Map<String, String> p) {
        JsonArray a = new JsonArray();
        for (String f : p.getOrDefault("file", "").split(",")) {
            if (!f.isEmpty()) {
                JsonObject o = new JsonObject();
                for (String size : new String[]{"thumb", "origin", "big", "medium"}) {
                    o.addProperty(size, FILE_HOST + f);
                }
                String ratio = "1";
                try {
                    BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(files.get(f)));
                    ratio = img == null ? ratio : String.valueOf((double) img.getHeight() / img.getWidth());
                } catch (IOException e) {
                    // not a picture that can be read
                }
                o.addProperty("heightWidthRatio", ratio);
                a.add(o);
            }
        }
        return a;
    }

    // ---- the API ----

    private JsonObject route(String key, Map<String, String> p) {
        JsonObject u = user(p);
        switch (key) {
            // version
            case "version/getLatestVersion.json":
            case "version/queryLatestVersion.json": {
                JsonObject v = one("versions", "app_type", p.getOrDefault("app_type", "01"));
                if (v == null) {
                    return fail("没有版本信息");
                }
                JsonObject d = v.deepCopy();
                d.addProperty("is_latest", newer(s(v, "ver_num"), p.getOrDefault("ver_num", "")) ? 0 : 1);
                return ok(d);
            }
            // login
            case "login.json": {
                if (u == null || !secret(u, "password").equals(p.get("password"))) {
                    return fail("账号或密码错误");
                }
                u.addProperty("sessiontoken", UUID.randomUUID().toString());
                return ok(loginData(u));
            }
            case "loginSimple.do":
                return u != null && secret(u, "password").equals(p.get("password")) ? ok(loginData(u)) : fail("账号或密码错误");
            case "loginBySessiontoken.json":
                return u != null && eq(u, "sessiontoken", p.get("sessiontoken")) ? ok(loginData(u)) : fail("登录已失效");
            case "loginout.json":
                if (u != null) {
                    u.addProperty("sessiontoken", "");
                }
                return ok(null);
            case "safety/checkPasswordProtection.json":
                return u != null && eq(u, "question", p.get("question")) && eq(u, "answer", p.get("answer"))
                        ? ok(null) : fail("密保答案错误");
            case "safety/checkImgCodeItel.json": {
                if (u == null) {
                    return fail("账号不存在");
                }
                JsonObject d = new JsonObject();
                d.add("userId", u.get("userId"));
                d.add("question", u.get("question"));
                return ok(d);
            }
            case "safety/resetPassword.json":
                if (u == null) {
                    return fail("账号不存在");
                }
                u.addProperty("password", p.get("password"));
                u.addProperty("hashed", true);
                return ok(null);
            // shops and supplies
            case "shop/getrealshopList.json":
                return ok(list("shops", p, "appraise"));
            case "shop/getrealshopDetail.json":
            case "shop/getshop.json": {
                JsonObject shop = one("shops", "id", p.get("shop_id"));
                if (shop == null) {
                    return fail("店铺不存在");
                }
                JsonObject d = shop.deepCopy();
                d.addProperty("photo_path", JsonParser.parseString(s(shop, "camera_logo")).getAsJsonArray().get(0).getAsJsonObject().get("origin").getAsString());
                return ok(d);
            }
            case "supply/getSupplyList.json":
                return ok(list("supplies", p, "price"));
            case "supply/getSupplyDetail.json":
            case "supply/getSupplyInfo.json": {
                JsonObject sup = one("supplies", "id", p.get("supply_id"));
                if (sup == null) {
                    return fail("商品不存在");
                }
                if (key.endsWith("Info.json")) {
                    return ok(supplyDetail(sup));
                }
                JsonObject d = new JsonObject();
                d.add("supply", supplyDetail(sup));
                JsonArray fav = new JsonArray();
                find("favorables", r -> eq(r, "shop_id", s(sup, "shop_id"))).forEach(fav::add);
                d.add("favorableList", fav);
                d.add("shop", one("shops", "id", s(sup, "shop_id")));
                return ok(d);
            }
            case "supply/sendsupply.json":
            case "supply/editMeSupply.json": {
                JsonObject sup = key.startsWith("supply/edit") ? one("supplies", "id", p.get("id")) : insert("supplies", p, "rules");
                if (sup == null) {
                    return fail("商品不存在");
                }
                copy(sup, p, "rules");
                sup.addProperty("updatetime", now());
                sup.addProperty("state", "0");
                String photos = p.getOrDefault("photo_path", "");
                if (!photos.startsWith("[")) {
                    JsonArray a = new JsonArray();
                    for (String ph : photos.split(",")) {
                        if (!ph.isEmpty()) {
                            JsonObject o = new JsonObject();
                            o.addProperty("thumb", ph);
                            o.addProperty("origin", ph);
                            o.addProperty("heightWidthRatio", "1");
                            a.add(o);
                        }
                    }
                    sup.addProperty("photo_path", a.toString());
                }
                return ok(sup);
            }
            case "supply/getSupplyListByShopId.json":
            case "supply/getSupplyAlreadyDelete.json":
            case "shop/getSupplyByShopId.json":
            case "supply/getShopSupplysSimple.json": {
                boolean deleted = key.contains("AlreadyDelete");
                return ok(page(find("supplies", r -> eq(r, "shop_id", p.get("shop_id")) && "1".equals(s(r, "state")) == deleted), p));
            }
            case "supply/recommendSupplyById.json":
            case "supply/setDiscount.json":
            case "supply/deleteSupplyById.json": {
                for (String id : p.getOrDefault("supply_id", "").split(",")) {
                    JsonObject sup = one("supplies", "id", id);
                    if (sup == null) {
                        return fail("商品不存在");
                    }
                    copy(sup, p, "user_id", "shop_id", "supply_id");
                }
                return ok(null);
            }
            case "share/supply/link.json":
                // The share link is a fixed address built from the supply id. Nothing answers at
                // that address, so the link can be shown or copied but not opened.
                return ok("http://server.example/share/supply/" + p.get("supply_id"));
            case "col/addCollect.json":
                insert("collects", p);
                return ok(null);
            case "col/cancelCollect.json":
                remove("collects", r -> eq(r, "product_id", p.get("product_id")) && eq(r, "user_id", p.get("user_id")));
                return ok(null);
            case "camera/getCameraSupplyList.json":
                return ok(page(find("supplies", r -> !s(r, "camera_id").isEmpty() && eq(r, "user_id", p.get("user_id"))), p));
            case "camera/getCameraSimple.json": {
                JsonObject c = one("cameras", "camera_id", p.get("camera_id"));
                return c == null ? fail("摄像头不存在") : ok(c);
            }
            case "camera/getCameraSupplyInfo.json":
                return ok(find("supplies", r -> eq(r, "camera_id", p.get("camera_id")) && eq(r, "user_id", p.get("user_id"))));
            case "supply/getAppraise.json": {
                JsonObject d = new JsonObject();
                d.add("appraiseList", page(find("appraises", r -> eq(r, "supply_id", p.get("supply_id"))), p));
                return ok(d);
            }
            // cart and orders
            case "order/addshoppingCart.json":
                return ok(insert("cart", p));
            case "order/updateShoppingCartMerchandise.json": {
                JsonObject c = one("cart", "id", p.get("shopping_cart_merchandise_id"));
                if (c == null) {
                    return fail("购物车商品不存在");
                }
                copy(c, p, "shopping_cart_merchandise_id");
                return ok(c);
            }
            case "order/shoppingCartList.json":
                return ok(find("cart", r -> eq(r, "user_id", p.get("user_id"))));
            case "order/deleteShoppingCartMerchandise.json":
                remove("cart", r -> eq(r, "id", p.get("shopping_cart_merchandise_id")));
                return ok(null);
            case "order/addOrder.json": {
                BigDecimal total = BigDecimal.ZERO;
                List<String> nos = new ArrayList<String>();
                String ids = "," + p.getOrDefault("shopping_cart_merchandise_ids", "") + ",";
                for (JsonObject c : find("cart", r -> eq(r, "user_id", p.get("user_id")))) {
                    if (ids.length() > 2 && !ids.contains("," + s(c, "id") + ",")) {
                        continue;
                    }
                    BigDecimal price = new BigDecimal(s(c, "buy_price")).multiply(new BigDecimal(s(c, "buy_quantity")));
                    JsonObject o = new JsonObject();
                    o.addProperty("id", nextId++);
                    o.addProperty("orderno", "NO" + o.get("id").getAsString());
                    o.addProperty("user_id", p.get("user_id"));
                    o.addProperty("amount", price.toPlainString());
                    o.addProperty("state", "0");
                    rows("orders").add(o);
                    nos.add(s(o, "orderno"));
                    total = total.add(price);
                }
                if (nos.isEmpty()) {
                    return fail("购物车是空的");
                }
                remove("cart", r -> eq(r, "user_id", p.get("user_id")) && (ids.length() <= 2 || ids.contains("," + s(r, "id") + ",")));
                JsonObject d = new JsonObject();
                d.addProperty("totalprice", total.toPlainString());
                d.addProperty("ordernos", String.join(",", nos));
                d.addProperty("totalorderno", "T" + nextId++);
                for (String no : nos) {
                    one("orders", "orderno", no).addProperty("totalorderno", s(d, "totalorderno"));
                }
                return ok(d);
            }
            case "pay/pay.do": {
                if (u == null) {
                    return fail("用户不存在");
                }
                BigDecimal due = BigDecimal.ZERO;
                List<JsonObject> orders = find("orders", r -> eq(r, "totalorderno", p.get("totalorderno")) && eq(r, "state", "0"));
                for (JsonObject o : orders) {
                    due = due.add(new BigDecimal(s(o, "amount")));
                }
                if (orders.isEmpty()) {
                    return fail("订单不存在或已支付");
                }
                BigDecimal fromWallet = BigDecimal.ZERO;
                if ("1".equals(p.get("use_wallet")) || "true".equals(p.get("use_wallet"))) {
                    if (!secret(u, "pay_pwd").equals(p.get("pay_pwd"))) {
                        return fail("支付密码错误");
                    }
                    fromWallet = due.min(new BigDecimal(s(u, "remain_money")));
                }
                BigDecimal rest = due.subtract(fromWallet);
                if (rest.signum() > 0 && "0".equals(p.getOrDefault("third_party_type", "0"))) {
                    return fail("余额不足");
                }
                u.addProperty("remain_money", new BigDecimal(s(u, "remain_money")).subtract(fromWallet).toPlainString());
                u.addProperty("payout_money", new BigDecimal(s(u, "payout_money")).add(fromWallet).toPlainString());
                if (fromWallet.signum() > 0) {
                    record(u, fromWallet.negate(), "支付");
                }
                if (rest.signum() == 0) {
                    orders.forEach(o -> o.addProperty("state", "1"));
                    return ok("pay_success");
                }
                // the rest is paid through Alipay or UnionPay: the order data for the third party
                return ok("partner=platform&out_trade_no=" + p.get("totalorderno") + "&total_fee=" + rest.toPlainString());
            }
            // uploads and files
            case "commonUploadMultiplePictures.do":
            case "commonUploadMultipleFiles.do":
                return ok(upload(p));
            case "uploadMutipleFileWithSuffix.json": {
                JsonObject d = new JsonObject();
                d.addProperty("filePath", FILE_HOST + p.get("file"));
                d.addProperty("parameter", p.get("parameter"));
                return ok(d);
            }
            // trades
            case "dic/tradeList.json":
            case "shop/getshoptype.json":
                return ok(rows("trades"));
            // addresses
            case "shop/addaddress.json": {
                JsonObject a = p.containsKey("id") && !p.get("id").isEmpty() ? one("addresses", "id", p.get("id")) : insert("addresses", p);
                if (a == null) {
                    return fail("地址不存在");
                }
                copy(a, p);
                return ok(a);
            }
            case "shop/defaultAddress.json":
                for (JsonObject a : find("addresses", r -> eq(r, "user_id", p.get("user_id")))) {
                    a.addProperty("isdefault", eq(a, "id", p.get("address_id")) ? 1 : 0);
                }
                return ok(null);
            case "shop/updateaddress.json":
                remove("addresses", r -> eq(r, "id", p.get("address_id")) && eq(r, "user_id", p.get("user_id")));
                return ok(null);
            case "shop/addressList.json":
                return ok(find("addresses", r -> eq(r, "user_id", p.get("user_id"))));
            case "shop/updateshop.json": {
                JsonObject shop = one("shops", "id", p.get("shop_id"));
                if (shop == null) {
                    return fail("店铺不存在");
                }
                shop.addProperty(p.get("key"), p.get("value"));
                return ok(null);
            }
            // promotions
            case "shop/favorableList.json":
                return ok(find("favorables", r -> eq(r, "shop_id", p.get("shop_id"))));
            case "shop/getFavorableById.json": {
                JsonObject f = one("favorables", "id", p.get("id"));
                return f == null ? fail("优惠不存在") : ok(f);
            }
            case "shop/addfavorable.json":
            case "shop/editfavorable.json": {
                JsonObject f = key.contains("edit") ? one("favorables", "id", p.get("id")) : insert("favorables", p);
                if (f == null) {
                    return fail("优惠不存在");
                }
                copy(f, p);
                // the title reads the rule, as the seed's 满100减10
                String money = p.getOrDefault("gift_money", "");
                f.addProperty("title", "满" + plain(p.get("filled")) + (num(money) > 0 ? "减" + plain(money) : "送赠品"));
                JsonArray gifts = new JsonArray();
                for (String id : p.getOrDefault("gift_supply_id", "").split(",")) {
                    JsonObject sup = one("supplies", "id", id);
                    if (sup != null) {
                        JsonObject g = new JsonObject();
                        g.add("id", sup.get("id"));
                        g.add("title", sup.get("title"));
                        gifts.add(g);
                    }
                }
                f.add("gift_supplys", gifts);
                return ok(f);
            }
            case "shop/deleteFavorable.json": {
                String ids = "," + p.get("ids") + ",";
                remove("favorables", r -> ids.contains("," + s(r, "id") + ","));
                return ok(null);
            }
            // registration
            case "register/getItelList.json": {
                JsonArray a = new JsonArray();
                for (int i = 0; a.size() < 5; i++) {
                    String itel = String.valueOf(8800000 + nextId + i);
                    if (one("users", "itel", itel) == null) {
                        a.add(itel);
                    }
                }
                return ok(a);
            }
            case "register/checkPhone.json": {
                if (one("users", "itel", p.get("itelCode")) != null) {
                    return fail("该号码已被注册");
                }
                String code = String.valueOf(100000 + Math.abs(UUID.randomUUID().hashCode()) % 900000);
                smsCodes.put(p.get("phone"), code);
                return ok(null);
            }
            case "register/submitPhoneOk.json":
                return p.get("captcha") != null && p.get("captcha").equals(smsCodes.get(p.get("phone"))) ? ok(null) : fail("验证码错误");
            case "register/registerSubmit.json": {
                if (one("users", "itel", p.get("itelCode")) != null) {
                    return fail("该号码已被注册");
                }
                JsonObject nu = new JsonObject();
                nu.addProperty("userId", nextId++);
                nu.addProperty("itel", p.get("itelCode"));
                nu.addProperty("password", p.get("password"));
                nu.addProperty("hashed", true);
                nu.addProperty("phone", p.get("phone"));
                nu.addProperty("remain_money", "0");
                nu.addProperty("income_money", "0");
                nu.addProperty("payout_money", "0");
                rows("users").add(nu);
                return ok(nu.get("userId"));
            }
            // bank cards and wallet
            case "dic/bankList.do": {
                JsonObject d = new JsonObject();
                d.add("bank_list", rows("banks"));
                return ok(d);
            }
            case "money/addBankCard.do":
                if (u == null || !secret(u, "pay_pwd").equals(p.get("pay_pwd"))) {
                    return fail("支付密码错误");
                }
                return ok(insert("bankcards", p, "pay_pwd"));
            case "money/delBankCard.do":
                remove("bankcards", r -> eq(r, "id", p.get("card_id")) && eq(r, "user_id", p.get("user_id")));
                return ok(null);
            case "money/bankCardList.do":
                return ok(find("bankcards", r -> eq(r, "user_id", p.get("user_id"))));
            case "money/wallet.do":
                return u == null ? fail("用户不存在") : ok(wallet(u));
            case "pay/accountDetail.do":
                return ok(page(find("records", r -> eq(r, "user_id", p.get("user_id"))), p));
            case "money/withdraw.do": {
                BigDecimal money = new BigDecimal(p.getOrDefault("money", "0"));
                if (u == null || !secret(u, "pay_pwd").equals(p.get("pay_pwd"))) {
                    return fail("支付密码错误");
                }
                if (one("bankcards", "id", p.get("card_id")) == null) {
                    return fail("请选择银行卡");
                }
                if (money.signum() <= 0 || money.compareTo(new BigDecimal(s(u, "remain_money"))) > 0) {
                    return fail("余额不足");
                }
                u.addProperty("remain_money", new BigDecimal(s(u, "remain_money")).subtract(money).toPlainString());
                u.addProperty("payout_money", new BigDecimal(s(u, "payout_money")).add(money).toPlainString());
                record(u, money.negate(), "提现");
                return ok(null);
            }
            case "ucenter/modifyPaypwd.json":
                if (u == null) {
                    return fail("用户不存在");
                }
                u.addProperty("pay_pwd", p.get("pay_pwd"));
                u.addProperty("pay_hashed", true);
                return ok(null);
            // certification and deposit
            case "auth/getAuthInf.json":
                return ok(find("auths", r -> eq(r, "user_id", p.get("user_id"))));
            case "auth/authEntityShop.json":
            case "auth/authIdentity.json": {
                JsonObject a = insert("auths", p);
                a.addProperty("auth_state", 1);
                a.addProperty("shop_id", p.getOrDefault("shop_id", ""));
                a.addProperty("auth_type", key.contains("Shop") ? 2 : 1);
                a.addProperty("auth_name", key.contains("Shop") ? p.get("title") : p.get("fullname"));
                return ok(null);
            }
            case "money/cautionAuth.do":
                if (u == null) {
                    return fail("用户不存在");
                }
                return ok("partner=platform&subject=caution&total_fee=" + p.get("caution_money") + "&type=" + p.get("third_party_type"));
            case "money/cautionAuthExit.do": {
                if (u == null || !secret(u, "pay_pwd").equals(p.get("pay_pwd"))) {
                    return fail("支付密码错误");
                }
                BigDecimal caution = new BigDecimal(s(u, "caution_money").isEmpty() ? "0" : s(u, "caution_money"));
                if (caution.signum() <= 0) {
                    return fail("没有保证金");
                }
                u.addProperty("remain_money", new BigDecimal(s(u, "remain_money")).add(caution).toPlainString());
                u.addProperty("caution_money", "0");
                record(u, caution, "退保证金");
                return ok(null);
            }
            case "getAgreement.json": {
                JsonObject a = one("agreements", "type", p.get("type"));
                return a == null ? fail("没有协议") : ok(a);
            }
            // push, feedback
            case "ucenter/relatePushitel.json":
                remove("pushbinds", r -> eq(r, "user_id", p.get("user_id")));
                return ok(insert("pushbinds", p));
            case "feedback/feedback.do":
                return ok(insert("feedback", p));
            default:
                if (key.contains("swtchingapptoanother") || key.contains("appSwitching")) {
                    String token = p.getOrDefault("sessiontoken", "");
                    if (token.isEmpty() || one("users", "sessiontoken", token) == null) {
                        return fail("登录已失效");
                    }
                    JsonObject d = new JsonObject();
                    d.addProperty("sessiontoken", UUID.randomUUID().toString());
                    return ok(d);
                }
                return fail("unknown path " + key);
        }
    }

    /** A sum as the app shows it: 100.00 reads 100. */
    private static String plain(String v) {
        return new BigDecimal(String.valueOf(num(v))).stripTrailingZeros().toPlainString();
    }

    /** Whether dotted version a is newer than b. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            double d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }
}
