// Stand-in for the app's backend (the API host and the few other hosts the app names), the Qiniu
// upload host, the SMS gateway, Youtu ID-card OCR and the DNS resolver: one process on 127.0.0.1
// whose in-memory state is loaded from seed.json at start. This file: start/stop, routing, DNS.
package com.soltera.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the stubbed backend, upload, SMS, OCR and DNS endpoints from one loopback process. The
 * constructor loads the seed into a Db, lets each feature class register its routes through on,
 * then starts the HTTP server and a daemon thread running the DNS loop. handle dispatches every
 * request under one lock, and tokens, SMS codes and uploaded bytes are kept only in memory.
 */
public class StubServer {
    public interface H { Object run(Req r) throws Exception; }

    static final String API = "index.php/v3/";
    final Map<String, H> routes = new HashMap<>();
    final Map<String, String> tokens = new ConcurrentHashMap<>();   // login token -> user id
    final Map<String, String> codes = new ConcurrentHashMap<>();    // "purpose:phone" -> SMS code
    final Map<String, String> lastCode = new ConcurrentHashMap<>(); // phone -> last SMS code
    final Map<String, byte[]> files = new ConcurrentHashMap<>();    // upload key -> bytes
    final Db db;
    private final HttpServer http;
    private final DatagramSocket dns;
    private final Random rnd = new Random();

    private StubServer(int port, int dnsPort) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, port), 0);
        db = new Db(seed(), "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        Accounts.reg(this);
        Places.reg(this);
        Missions.reg(this);
        Shop.reg(this);
        Coins.reg(this);
        Messages.reg(this);
        Articles.reg(this);
        Discovery.reg(this);
        Wallet.reg(this);
        Finance.reg(this);
        Outside.reg(this);
        http.createContext("/", this::handle);
        http.start();
        dns = new DatagramSocket(new InetSocketAddress(lo, dnsPort));
        Thread t = new Thread(this::dnsLoop, "stub-dns");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the server on port (0 = a free one) and the DNS stand-in on a free UDP port. */
    public static StubServer start(int port) throws IOException { return new StubServer(port, 0); }

    public static StubServer start(int port, int dnsPort) throws IOException { return new StubServer(port, dnsPort); }

    public int port() { return http.getAddress().getPort(); }
    public int dnsPort() { return dns.getLocalPort(); }
    public String baseUrl() { return db.base; }
    public void stop() { http.stop(0); dns.close(); }

    // ---- access for tests ----
    public Db db() { return db; }
    public JSONObject user(String phone) { return db.one("users", "username", phone); }
    /** The last SMS code sent to this phone (any purpose), or null. */
    public String smsCode(String phone) { return lastCode.get(phone); }
    /** Logs the user of this phone in, as login does, and returns the new token. */
    public String login(String phone) { return token(user(phone)); }
    public byte[] file(String key) { return files.get(key); }

    public static void main(String[] a) throws IOException {
        StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080, a.length > 1 ? Integer.parseInt(a[1]) : 8053);
        System.out.println("stub server at " + s.baseUrl() + " (DNS on udp 127.0.0.1:" + s.dnsPort() + ")");
    }

    static String seed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        if (in == null) in = StubServer.class.getResourceAsStream("seed.json");
        if (in != null) try (InputStream i = in) { return new String(i.readAllBytes(), StandardCharsets.UTF_8); }
        for (String p : new String[]{"stubs/server/seed.json", "seed.json"})
            if (Files.exists(Paths.get(p))) return new String(Files.readAllBytes(Paths.get(p)), StandardCharsets.UTF_8);
        throw new IOException("seed.json not found (run from the project root)");
    }

    /** Registers an API path (relative to index.php/v3/). */
    void on(String path, H h) { routes.put(API + path, h); }

    String token(JSONObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.getString("id"));
        return t;
    }

    /** Issues an SMS code for phone and purpose, keeps it, and logs it as the phone would show it. */
    void sms(String purpose, String phone) {
        String c = String.format("%06d", rnd.nextInt(1000000));
        codes.put(purpose + ":" + phone, c);
        lastCode.put(phone, c);
        // Unlike a real SMS gateway, nothing is delivered; the code is only printed to standard
        // output and read back by tests through smsCode.
        System.out.println("[stub sms] to " + phone + ": your " + purpose + " code is " + c);
    }

    boolean codeOk(String purpose, String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(purpose + ":" + phone));
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getRawPath().substring(1), ct = x.getRequestHeaders().getFirst("Content-Type");
        byte[] body = x.getRequestBody().readAllBytes();
        Object res;
        int code = 200;
        try {
            Map<String, String> p = new HashMap<>();
            parse(x.getRequestURI().getRawQuery(), p, false);
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
                parse(new String(body, StandardCharsets.UTF_8), p, true);
            H h = routes.get(path);
            if (h == null && path.endsWith("idcardocr")) h = routes.get("ocr");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                res = Outside.upload(this, body, ct);
                if (((JSONObject) res).containsKey("error")) code = 401;
                x.getResponseHeaders().add("X-Reqid", UUID.randomUUID().toString());
            } else if (h != null) {
                res = h.run(new Req(this, p, body));
            } else {
                String key = URLDecoder.decode(path.startsWith("files/") ? path.substring(6) : path, "UTF-8");
                byte[] f = files.get(key);
                if (f != null) {
                    String t = java.net.URLConnection.guessContentTypeFromName(key);
                    send(x, 200, t != null ? t : "image/jpeg", f);
                    return;
                }
                code = 404;
                res = Req.no("no such path: " + path, new JSONObject());
            }
        } catch (Req.Fail f) {
            res = Req.no(f.getMessage(), new com.alibaba.fastjson.JSONArray());
            if (f instanceof Req.LoggedOut && "GET".equals(x.getRequestMethod())) ((JSONObject) res).put("is_login", "false");
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            res = Req.no("server error: " + e, new JSONObject());
        }
        if (res instanceof String) {
            send(x, code, "text/html; charset=utf-8", ((String) res).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject j = (JSONObject) res;
        if (path.startsWith(API)) {
            j.putIfAbsent("msg", "");
            j.putIfAbsent("qiniu_url", db.base + "files/");
            for (String[] e : Req.ENDS) j.putIfAbsent(e[0], e[1]);
        }
        send(x, code, "application/json; charset=utf-8", JSON.toJSONString(j, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }

    /**
     * Query strings come in raw except values with CJK text, which are URL-encoded (so "+" is a
     * space only there); form bodies are fully encoded.
     */
    static void parse(String s, Map<String, String> m, boolean form) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(dec(i < 0 ? kv : kv.substring(0, i), form), i < 0 ? "" : dec(kv.substring(i + 1), form));
        }
    }

    static String dec(String v, boolean form) {
        try {
            return URLDecoder.decode(form || v.matches("(?s).*%[eE][0-9a-fA-F].*") ? v : v.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    /** Answers every A query with 127.0.0.1 (other types: no answer), in DNS wire format. */
    private void dnsLoop() {
        byte[] b = new byte[512];
        while (!dns.isClosed()) {
            DatagramPacket q = new DatagramPacket(b, b.length);
            try {
                dns.receive(q);
                int n = q.getLength(), i = 12;
                while (i < n && b[i] != 0) i += (b[i] & 0xff) + 1;
                i += 5;
                if (n < 17 || i > n) continue;
                boolean a = b[i - 4] == 0 && b[i - 3] == 1;
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                o.write(b, 0, 2);
                // Unlike a real resolver, this reply never recurses and never reports an error:
                // every query gets response code 0, with the question copied back and one answer
                // only for type A.
                o.write(new byte[]{(byte) (0x80 | (b[2] & 1)), (byte) 0x80, 0, 1, 0, (byte) (a ? 1 : 0), 0, 0, 0, 0}, 0, 10);
                o.write(b, 12, i - 12);
                if (a) o.write(new byte[]{(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 127, 0, 0, 1}, 0, 16);
                dns.send(new DatagramPacket(o.toByteArray(), o.size(), q.getSocketAddress()));
            } catch (IOException e) {
                if (!dns.isClosed()) e.printStackTrace();
            }
        }
    }
}
