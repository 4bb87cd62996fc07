// Stand-in for the app's REST backend: one small HTTP/HTTPS server on 127.0.0.1 that keeps what the app sends and answers from it.
package com.alveto.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves app-domain.example (https 8769, 8767, 443; http 8768) and server1.app-server.example (https 8759, 443).
 * Every port answers every path; the host names reach 127.0.0.1 through -Djdk.net.hosts.file. One server runs per
 * JVM: a class loader that finds it already running (another Robolectric sandbox, a plain test) drives it over JMX.
 */
public final class Backend {
    public static final String HOSTS_LINE = "127.0.0.1 localhost app-domain.example server1.app-server.example";
    public static final int[] HTTPS_PORTS = {8769, 8767, 8759, 443};
    public static final int HTTP_PORT = 8768;
    /** Excel downloads (GET /excel_count, POST /email/excel) a user gets before the server answers 218. */
    public static final int EXCEL_FREE_LIMIT = 5;
    public static final String SUPPORT_EMAIL = "support@app-domain.example";

    /** What a running server offers to tests, whichever class loader started it. */
    public interface Control {
        void reset();

        void setSmsCredit(String uid, int credit);

        int getSmsCredit(String uid);

        String getOutbox();

        void stop();
    }

    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    static final Object LOCK = new Object();
    static Store db = new Store();

    private static final ObjectName NAME = objectName("com.alveto.stubs:type=Backend");
    private static final List<Route> ROUTES = new ArrayList<>();
    private static Server local;
    private static long lastTime;

    static {
        SyncApi.register();
        PeopleApi.register();
        AccountApi.register();
        MessageApi.register();
    }

    private Backend() {
    }

    /** Starts the server once per JVM and returns it; later calls return the running one. */
    public static synchronized Control start() {
        Control running = control();
        if (running != null) {
            return running;
        }
        Server server = new Server();
        server.open();
        local = server;
        try {
            ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(server, Control.class), NAME);
        } catch (Exception e) {
            server.stop();
            throw new IllegalStateException("cannot register " + NAME, e);
        }
        return server;
    }

    public static synchronized void stop() {
        Control running = control();
        if (running != null) {
            running.stop();
        }
    }

    /** Forgets everything stored and empties the outbox folder. */
    public static void reset() {
        Control running = control();
        if (running != null) {
            running.reset();
        } else {
            clear();
        }
    }

    /** Sets the SMS credit of an account (the uid of an organisation owner); starts the server if needed. */
    public static void setSmsCredit(String uid, int credit) {
        start().setSmsCredit(uid, credit);
    }

    public static int getSmsCredit(String uid) {
        return start().getSmsCredit(uid);
    }

    /** stubs.data.dir (default java.io.tmpdir/omr-stubs) + /backend/outbox: one file per SMS, one folder per email. */
    public static Path outbox() {
        return dataDir().resolve("outbox");
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("REST backend stand-in running on 127.0.0.1: https " + java.util.Arrays.toString(HTTPS_PORTS)
                + ", http " + HTTP_PORT);
        System.out.println("hosts file line: " + HOSTS_LINE);
        System.out.println("keystore/truststore: " + keystorePath().toAbsolutePath());
        System.out.println("outbox: " + outbox().toAbsolutePath());
        Thread.currentThread().join();
    }

    private static Control control() {
        if (local != null) {
            return local;
        }
        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        return beans.isRegistered(NAME) ? JMX.newMBeanProxy(beans, NAME, Control.class) : null;
    }

    private static void clear() {
        synchronized (LOCK) {
            db = new Store();
            Path dir = outbox();
            if (Files.exists(dir)) {
                try (Stream<Path> files = Files.walk(dir)) {
                    files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(dir)).map(Path::toFile).forEach(File::delete);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot empty " + dir, e);
                }
            }
        }
    }

    private static final class Server implements Control {
        private final List<HttpServer> servers = new ArrayList<>();
        private ExecutorService executor;

        void open() {
            clear();
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            });
            try {
                SSLContext ssl = sslContext();
                InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
                for (int port : HTTPS_PORTS) {
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, port), 50);
                    https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                    servers.add(https);
                }
                servers.add(HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 50));
            } catch (Exception e) {
                stopServers();
                throw new IllegalStateException("REST backend stand-in cannot bind 127.0.0.1 ports " + java.util.Arrays.toString(HTTPS_PORTS)
                        + " and " + HTTP_PORT + " (is another one running?)", e);
            }
            for (HttpServer server : servers) {
                server.createContext("/", Backend::serve);
                server.setExecutor(executor);
            }
            // A thread started from a daemon thread is a daemon: the servers' dispatcher threads then never keep the JVM alive.
            Thread starter = new Thread(() -> servers.forEach(HttpServer::start), "backend-stub-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        private void stopServers() {
            for (HttpServer server : servers) {
                server.stop(0);
            }
            servers.clear();
            if (executor != null) {
                executor.shutdownNow();
            }
        }

        @Override
        public void reset() {
            clear();
        }

        @Override
        public void setSmsCredit(String uid, int credit) {
            synchronized (LOCK) {
                db.smsAccount(uid).addProperty("credit", credit);
            }
        }

        @Override
        public int getSmsCredit(String uid) {
            synchronized (LOCK) {
                return db.smsAccount(uid).get("credit").getAsInt();
            }
        }

        @Override
        public String getOutbox() {
            return outbox().toAbsolutePath().toString();
        }

        @Override
        public void stop() {
            synchronized (Backend.class) {
                stopServers();
                try {
                    ManagementFactory.getPlatformMBeanServer().unregisterMBean(NAME);
                } catch (Exception ignored) {
                    // not registered: nothing to undo
                }
                if (local == this) {
                    local = null;
                }
            }
        }
    }

    // ---- keystore ----

    static Path dataDir() {
        return Paths.get(System.getProperty("stubs.data.dir", System.getProperty("java.io.tmpdir") + "/omr-stubs"), "backend");
    }

    static Path keystorePath() {
        String path = System.getProperty("stubs.backend.keystore", System.getProperty("javax.net.ssl.trustStore"));
        return path != null ? Paths.get(path) : dataDir().resolve("backend.p12");
    }

    private static char[] keystorePassword() {
        return System.getProperty("stubs.backend.keystore.password",
                System.getProperty("javax.net.ssl.trustStorePassword", "changeit")).toCharArray();
    }

    /** The keytool call that makes the self-signed certificate; the same file serves as the clients' trust store. */
    static List<String> keytoolCommand(Path keystore, String password) {
        // The certificate is stored unencrypted so that the file also works as a trust store read without its password.
        return List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE", "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=app-domain.example",
                "-ext", "SAN=dns:app-domain.example,dns:server1.app-server.example,dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keystore.toString(), "-storepass", password, "-keypass", password);
    }

    private static SSLContext sslContext() throws Exception {
        Path path = keystorePath();
        char[] password = keystorePassword();
        if (!Files.exists(path)) {
            if (path.toAbsolutePath().getParent() != null) {
                Files.createDirectories(path.toAbsolutePath().getParent());
            }
            Process keytool = new ProcessBuilder(keytoolCommand(path, new String(password))).redirectErrorStream(true).start();
            String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed: " + out);
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(path)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }

    private static ObjectName objectName(String name) {
        try {
            return new ObjectName(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- requests and replies ----

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean user;
        final Handler handler;

        Route(String method, String path, boolean user, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.user = user;
            this.handler = handler;
        }
    }

    /** user: the caller must name itself (x-user-id or a token carrying the uid) and send x-user-token; else 401. */
    static void route(String method, String path, boolean user, Handler handler) {
        ROUTES.add(new Route(method, path, user, handler));
    }

    static final class Call {
        final String method;
        final String path;
        final Matcher match;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        final String token;
        final String uid;
        final String email;
        private final HttpExchange exchange;

        Call(HttpExchange exchange, Matcher match, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.match = match;
            this.body = body;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            token = blankToNull(header("x-user-token"));
            JsonObject claims = claims(token);
            String id = blankToNull(header("x-user-id"));
            String tokenUid = claims == null ? null : firstOf(claims, "user_id", "sub", "uid");
            if (id != null && tokenUid != null && !id.equals(tokenUid)) {
                id = null; // the token belongs to someone else
            } else if (id == null) {
                id = tokenUid != null ? tokenUid : token;
            }
            uid = id;
            String mail = blankToNull(header("x-user-email"));
            email = mail != null ? mail : claims == null ? null : firstOf(claims, "email");
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonElement json() {
            JsonElement e = JsonParser.parseString(text());
            if (e.isJsonNull()) {
                throw new JsonParseException("empty body");
            }
            return e;
        }

        JsonObject obj() {
            return json().getAsJsonObject();
        }

        long pathLong(int group) {
            return Long.parseLong(match.group(group));
        }

        long queryLong(String name, long fallback) {
            String v = blankToNull(query.get(name));
            return v == null ? fallback : Long.parseLong(v);
        }

        private static JsonObject claims(String token) {
            String[] parts = token == null ? new String[0] : token.split("\\.", -1); // an unsigned JWT ends in "."
            if (parts.length != 3) {
                return null;
            }
            try {
                JsonElement e = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        private static String firstOf(JsonObject o, String... keys) {
            for (String key : keys) {
                String v = blankToNull(str(o, key));
                if (v != null) {
                    return v;
                }
            }
            return null;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply ok(JsonElement body) {
        return json(200, body);
    }

    static Reply text(int status, String type, String body) {
        return new Reply(status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("error", message);
        return json(status, o);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            reply = error(400, "bad request: " + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
            reply = error(500, String.valueOf(t));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            exchange.getResponseBody().write(reply.body);
        }
        exchange.close();
    }

    private static Reply dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        boolean known = false;
        for (Route route : ROUTES) {
            Matcher match = route.path.matcher(path);
            if (!match.matches()) {
                continue;
            }
            known = true;
            if (!route.method.equals(exchange.getRequestMethod())) {
                continue;
            }
            Call call = new Call(exchange, match, body);
            if (route.user && (call.uid == null || call.token == null)) {
                return error(401, "x-user-id and x-user-token required");
            }
            synchronized (LOCK) {
                return route.handler.handle(call);
            }
        }
        return error(known ? 405 : 404, (known ? "method not allowed: " : "no such endpoint: ") + exchange.getRequestMethod() + " " + path);
    }

    // ---- shared helpers ----

    /** Milliseconds, strictly increasing, so a change is always later than the sync time handed out before it. */
    static long now() {
        synchronized (LOCK) {
            long t = System.currentTimeMillis();
            lastTime = Math.max(t, lastTime + 1);
            return lastTime;
        }
    }

    static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key, long fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsLong();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonElement orNull(JsonElement e) {
        return e == null ? JsonNull.INSTANCE : e;
    }

    static JsonArray longs(Iterable<? extends Number> values) {
        JsonArray a = new JsonArray();
        for (Number n : values) {
            a.add(new JsonPrimitive(n));
        }
        return a;
    }

    /** A Spring-style page: content, pageable.pageNumber/pageSize, totalPages, totalElements. */
    static JsonObject page(List<JsonObject> all, int page, int size) {
        int from = Math.min(all.size(), page * size);
        int to = Math.min(all.size(), from + size);
        JsonArray content = new JsonArray();
        all.subList(from, to).forEach(content::add);
        int totalPages = size <= 0 ? 0 : (all.size() + size - 1) / size;
        JsonObject pageable = new JsonObject();
        pageable.addProperty("pageNumber", page);
        pageable.addProperty("pageSize", size);
        pageable.addProperty("offset", from);
        JsonObject o = new JsonObject();
        o.add("content", content);
        o.add("pageable", pageable);
        o.addProperty("totalPages", totalPages);
        o.addProperty("totalElements", all.size());
        o.addProperty("number", page);
        o.addProperty("size", size);
        o.addProperty("numberOfElements", content.size());
        o.addProperty("first", page == 0);
        o.addProperty("last", page + 1 >= totalPages);
        o.addProperty("empty", content.size() == 0);
        return o;
    }

    /** Writes outbox/NNNN-sms.json. */
    static Path recordSms(JsonObject sms) throws IOException {
        Path file = outbox().resolve(String.format("%04d-sms.json", ++db.outboxSeq));
        Files.createDirectories(file.getParent());
        Files.write(file, sms.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Writes outbox/NNNN-email/message.json plus one file per attachment; returns the folder name as the mail id. */
    static String recordEmail(String from, String to, String cc, String subject, String body, Map<String, byte[]> attachments)
            throws IOException {
        String id = String.format("%04d-email", ++db.outboxSeq);
        Path dir = outbox().resolve(id);
        Files.createDirectories(dir);
        JsonObject mail = new JsonObject();
        mail.addProperty("id", id);
        mail.addProperty("from", from);
        mail.addProperty("to", to);
        mail.addProperty("cc", cc);
        mail.addProperty("subject", subject);
        mail.addProperty("body", body);
        mail.addProperty("sentOn", System.currentTimeMillis());
        JsonArray names = new JsonArray();
        for (Map.Entry<String, byte[]> a : attachments.entrySet()) {
            String name = a.getKey().replaceAll("[^A-Za-z0-9._-]", "_");
            Files.write(dir.resolve(name), a.getValue());
            names.add(name);
        }
        mail.add("attachments", names);
        Files.write(dir.resolve("message.json"), mail.toString().getBytes(StandardCharsets.UTF_8));
        return id;
    }

    /** Everything the server keeps, in memory. */
    static final class Store {
        long nextId = 1;
        int outboxSeq;
        final Map<Long, JsonObject> exams = new TreeMap<>();
        final Map<Long, TreeMap<Integer, JsonObject>> reports = new HashMap<>();
        final Map<String, JsonObject> sheetImages = new TreeMap<>();
        final Map<String, JsonObject> published = new HashMap<>();
        final Map<String, Map<String, JsonObject>> students = new HashMap<>();
        final Map<Long, JsonObject> sessions = new TreeMap<>();
        final Map<Long, TreeMap<Long, JsonObject>> attendance = new HashMap<>();
        final Map<String, JsonObject> users = new HashMap<>();
        final Map<String, JsonObject> orgs = new LinkedHashMap<>();
        final Map<String, JsonObject> devices = new HashMap<>();
        final Map<String, JsonObject> userData = new HashMap<>();
        final Map<String, JsonObject> scanSyncs = new HashMap<>();
        final Map<String, JsonObject> deleteRequests = new HashMap<>();
        final Map<String, Integer> excelCounts = new HashMap<>();
        final Map<String, JsonObject> smsAccounts = new HashMap<>();
        final Map<Long, JsonObject> smsOrders = new TreeMap<>();
        final List<JsonObject> purchaseAttempts = new ArrayList<>();

        long id() {
            return nextId++;
        }

        /** {credit, cumulativeCredit} of one account; a new account starts at 0. */
        JsonObject smsAccount(String uid) {
            return smsAccounts.computeIfAbsent(uid, k -> {
                JsonObject a = new JsonObject();
                a.addProperty("credit", 0);
                a.addProperty("cumulativeCredit", 0);
                return a;
            });
        }
    }
}
