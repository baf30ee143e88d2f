/*
 * Stand-in backend (test only): stands in for the studio servers the app calls, on
 * 127.0.0.1:8089 (the base URLs of settings.properties). One com.sun.net.httpserver server routes
 * the five APIs: SOAP/XML (/0_5/*.asmx), app server REST (/api2, /gcm), identity "connect" REST
 * (/connect), sales (/sales) and rewards (/v1/business), and the studio's web pages (/web). Its
 * state lives in memory, seeded from seed.json beside this file; tokens, devices and everything
 * the calls change are kept here.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.weldaza.fma.util.Crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StandInBackend {

    public static final int PORT = 8089;
    /** Relative to the project root, where Maven runs the tests. */
    static final String SEED = "stubs/server/standin/seed.json";
    /** Robolectric loads test classes afresh per sandbox, so "started" is kept JVM-wide. */
    private static final String STARTED = "standin.backend.started";
    /** The key GymSettingsParser decrypts the rewards credentials with. */
    private static final String REWARDS_KEY = "c25kFSSpE9MbmPqkfMEdtyZreX1at8Niw0UftHNwoWVz";
    static final long TOKEN_SECONDS = 3600;
    /** JVM-wide: calls in flight and when the last one ended, for the test driver to wait on. */
    private static final java.util.concurrent.atomic.AtomicLongArray CALLS;

    static {
        System.getProperties().putIfAbsent("standin.calls", new java.util.concurrent.atomic.AtomicLongArray(2));
        CALLS = (java.util.concurrent.atomic.AtomicLongArray) System.getProperties().get("standin.calls");
    }

    final Gson gson = new Gson();
    /** The live state: seed.json as read, changed in place by the calls. */
    final JsonObject data;
    /** Issued tokens by access token and by refresh token. */
    final Map<String, Grant> byAccess = new HashMap<>();
    final Map<String, Grant> byRefresh = new HashMap<>();
    /** The backend this class loader started, for tests that check what the calls changed. */
    private static StandInBackend running;
    /** Push registrations: device id to gym id. */
    final Map<String, String> devices = new HashMap<>();

    /** A token the identity API issued: for a guest or the studio client (userId null) or a member. */
    static final class Grant {
        String access;
        String refresh;
        Integer userId;
        long expiresAt;
    }

    /**
     * Starts the backend once per JVM; later calls (from any class loader) return at once.
     */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            try {
                running = new StandInBackend();
                running.listen();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in backend did not start", e);
            }
            System.setProperty(STARTED, "true");
        }
    }

    /** True when no call is in flight and none ended in the last millis. */
    public static boolean idleFor(long millis) {
        return CALLS.get(0) == 0 && System.currentTimeMillis() - CALLS.get(1) > millis;
    }

    /**
     * The live state of the account with that e-mail (null when there is none), for a test to see
     * what the app's calls changed.
     */
    public static JsonObject memberState(String email) {
        synchronized (running) {
            return running.member(email);
        }
    }

    /** The live state of the backend started from this class loader. */
    public static JsonObject state() {
        return running.data;
    }

    private StandInBackend() throws Exception {
        try (Reader reader = Files.newBufferedReader(Paths.get(SEED), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement site : data.getAsJsonArray("sites")) {
            SoapClasses.placeFromNow(site.getAsJsonObject());
        }
        // The gym-info settings carry the rewards credentials encrypted, as the app decrypts them.
        for (JsonElement gym : data.getAsJsonArray("gyms")) {
            JsonObject rewards = gym.getAsJsonObject().getAsJsonObject("rewards");
            if (rewards != null) {
                rewards.addProperty("username_encrypted", encrypt(rewards.get("username").getAsString()));
                rewards.addProperty("password_encrypted", encrypt(rewards.get("password").getAsString()));
            }
        }
    }

    private void listen() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/0_5/", new SoapApi(this));
        AppServerApi appServer = new AppServerApi(this);
        server.createContext("/api2/", appServer);
        server.createContext("/gcm/", appServer);
        server.createContext("/connect/", new ConnectApi(this));
        server.createContext("/sales/", new SalesApi(this));
        server.createContext("/v1/business/", new RewardsApi(this));
        server.createContext("/images/", new Images());
        server.createContext("/web/", new WebPages(this));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in-backend");
            thread.setDaemon(true);
            return thread;
        }));
        // Threads take their maker's daemon flag: started from a daemon thread, the server's
        // dispatcher does not keep the JVM alive after the tests.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** AES/CBC as Crypto.decodeBase64AndDecrypt reads it: base64(iv + data), key md5(key) in hex. */
    private static String encrypt(String plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] text = plain.getBytes(StandardCharsets.UTF_8);
        // NoPadding: zero bytes fill the last block, and the app trims them off.
        byte[] padded = Arrays.copyOf(text, (text.length + 15) / 16 * 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Crypto.md5Hash(REWARDS_KEY).getBytes(), "AES"),
                new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(padded);
        byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    // ---- state look-ups shared by the APIs ----

    JsonObject gym(String id) {
        return find(data.getAsJsonArray("gyms"), "id", id);
    }

    JsonObject site(int id) {
        return find(data.getAsJsonArray("sites"), "id", String.valueOf(id));
    }

    JsonObject member(String email) {
        for (JsonElement m : data.getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject memberById(int userId) {
        return find(data.getAsJsonArray("members"), "user_id", String.valueOf(userId));
    }

    /** The member's client link at the site; with create, a missing one is made with a new client id. */
    JsonObject siteLink(JsonObject member, JsonObject site, boolean create) {
        JsonObject link = find(member.getAsJsonArray("sites"), "site_id", site.get("id").getAsString());
        if (link == null && create) {
            link = new JsonObject();
            link.add("site_id", site.get("id"));
            link.addProperty("client_id", String.valueOf(100000 + nextId()));
            member.getAsJsonArray("sites").add(link);
        }
        return link;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private int lastId = 1000;

    /** A fresh id for anything the calls create. */
    synchronized int nextId() {
        return ++lastId;
    }

    synchronized Grant issue(Integer userId) {
        Grant grant = new Grant();
        grant.access = UUID.randomUUID().toString();
        grant.refresh = UUID.randomUUID().toString();
        grant.userId = userId;
        grant.expiresAt = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
        byAccess.put(grant.access, grant);
        byRefresh.put(grant.refresh, grant);
        return grant;
    }

    /** The live grant of the request's "Authorization: Bearer" header, or null. */
    synchronized Grant bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Grant grant = auth != null && auth.startsWith("Bearer ") ? byAccess.get(auth.substring(7).trim()) : null;
        return grant != null && grant.expiresAt > System.currentTimeMillis() ? grant : null;
    }

    /**
     * The base of the API handlers: answers every call with a Reply, a failing call with a 500, and
     * a call it does not serve with a 404.
     */
    static class Api implements HttpHandler {

        final StandInBackend backend;

        Api(StandInBackend backend) {
            this.backend = backend;
        }

        static final class Reply {
            final int status;
            final String type;
            final String body;

            Reply(int status, String type, String body) {
                this.status = status;
                this.type = type;
                this.body = body;
            }
        }

        static Reply json(int status, Object body) {
            return new Reply(status, "application/json; charset=utf-8",
                    body instanceof String ? (String) body : new Gson().toJson(body));
        }

        static Reply error(int status, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("error", message);
            return json(status, error);
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            CALLS.incrementAndGet(0);
            try {
                reply(ex);
            } finally {
                CALLS.set(1, System.currentTimeMillis());
                CALLS.decrementAndGet(0);
            }
        }

        private void reply(HttpExchange ex) throws IOException {
            Reply reply;
            try {
                String body;
                try (InputStream in = ex.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                synchronized (backend) {
                    reply = answer(ex, ex.getRequestMethod(), ex.getRequestURI().getPath(), body);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = error(500, String.valueOf(e));
            }
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }

        Reply answer(HttpExchange ex, String method, String path, String body) throws Exception {
            return error(404, "no such call: " + method + " " + path);
        }

        /** The site id of a header named like "SiteId" (any case, any prefix), or 0. */
        static int siteHeader(HttpExchange ex) {
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (h.getKey().replaceAll("[_\\-]", "").toLowerCase(Locale.US).endsWith("siteid")) {
                    return Integer.parseInt(h.getValue().get(0).trim());
                }
            }
            return 0;
        }

        /** The query parameters, decoded; a trailing '&' (RestRequest's) is harmless. */
        static Map<String, String> query(HttpExchange ex) {
            Map<String, String> params = new LinkedHashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (!pair.isEmpty()) {
                        int eq = pair.indexOf('=');
                        String key = eq < 0 ? pair : pair.substring(0, eq);
                        String value = eq < 0 ? "" : pair.substring(eq + 1);
                        params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                                URLDecoder.decode(value, StandardCharsets.UTF_8));
                    }
                }
            }
            return params;
        }
    }
}
