// Stand-in for the product's servers (the *.example hosts of app/config2/Endpoints.java, ApiConfig and
// the voice SDK's ApiConstants), its sign-in service (the protocol the FullAuth stand-in speaks) and
// the two Firebase backends the app calls (Installations and Remote Config), written for this project.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * HTTPS on port 443 of 127.0.0.1 (-Dreplacement.ip) for every host of stubs/server/hosts (the JVM resolves them here through
 * -Djdk.net.hosts.file). State lives in memory, in {@link #data}, seeded from stubs/server/data.json;
 * each area's class registers its routes ({@link AuthApi}, {@link FirebaseApi}, ...). Every request
 * is kept in {@link #received} so that a test can check what the app sent.
 */
public final class ReplacementServer {
    /** Its arrays are copy-on-write lists, so that a test can walk the state while an endpoint changes it. */
    public static final ObjectMapper JSON = new ObjectMapper().setNodeFactory(new JsonNodeFactory(false) {
        @Override
        public ArrayNode arrayNode() {
            return new ArrayNode(this, new CopyOnWriteArrayList<>());
        }

        @Override
        public ArrayNode arrayNode(int capacity) {
            return arrayNode();
        }
    });
    private static ReplacementServer instance;

    /** The server's state: the data file's tree, changed by the endpoints. */
    public volatile ObjectNode data;
    public final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    /** Names of endpoints that answer 500 until {@link #reset()}, for a test of an error path. */
    public final List<String> failing = Collections.synchronizedList(new ArrayList<>());
    private final List<Route> routes = new ArrayList<>();

    /** Starts the server once per JVM and gives it back with the data file's state. */
    public static synchronized ReplacementServer start() throws Exception {
        if (instance == null) {
            instance = new ReplacementServer();
            instance.listen();
        }
        instance.reset();
        return instance;
    }

    private ReplacementServer() {
        AuthApi.register(this);
        FirebaseApi.register(this);
        UserApi.register(this);
        SyncApi.register(this);
        AccountApi.register(this);
        SignUpApi.register(this);
        HomeApi.register(this);
        TabsApi.register(this);
        FeedApi.register(this);
        VerificationApi.register(this);
        InboxApi.register(this);
        DeletionApi.register(this);
        PhoneApi.register(this);
        SettingsApi.register(this);
        ContactsApi.register(this);
        InboxDetailApi.register(this);
        RealtimeSocket.register(this);
        ChatApi.register(this);
        SupportApi.register(this);
    }

    /** Back to the data file's state, with nothing received. */
    public synchronized void reset() throws IOException {
        data = (ObjectNode) JSON.readTree(new File(System.getProperty("replacement.data", "stubs/server/data.json")));
        received.clear();
        failing.clear();
    }

    /** The requests received for one endpoint name. */
    public List<Request> received(String name) {
        List<Request> found = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) if (name.equals(r.endpoint)) found.add(r);
        }
        return found;
    }

    /** Adds an endpoint: method, host and a path pattern whose groups the handler reads. */
    void route(String name, String method, String host, String pathPattern, Handler handler) {
        routes.add(new Route(name, method, host, Pattern.compile(pathPattern), handler));
    }

    private void listen() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("replacement.keystore", "target/replacement-server.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("replacement.ip", "127.0.0.1"), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            reply = Reply.error(404, "no_such_endpoint");
            for (Route route : routes) {
                Matcher m = route.path.matcher(request.path);
                if (route.method.equals(request.method) && route.host.equals(request.host) && m.matches()) {
                    request.endpoint = route.name;
                    request.match = m;
                    received.add(request);
                    synchronized (this) {
                        reply = failing.contains(route.name) ? Reply.error(500, "failing") : route.handler.handle(request);
                    }
                    break;
                }
            }
            if (request.endpoint == null) System.err.println("replacement: no endpoint for " + request.method + " " + request.host + request.path);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        byte[] body = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The user whose access token the request carries as Bearer, or null. */
    ObjectNode userOf(Request request) {
        JsonNode token = data.path("tokens").path(request.bearer());
        return token.isMissingNode() ? null : findBy("users", "id", token.path("userId").asText());
    }

    /** The first object of a data array whose field equals the value (case-insensitive), or null. */
    public ObjectNode findBy(String array, String field, String value) {
        for (JsonNode n : data.withArray(array)) {
            if (n.path(field).asText().equalsIgnoreCase(value)) return (ObjectNode) n;
        }
        return null;
    }

    ArrayNode array(String name) {
        return data.withArray(name);
    }

    interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final class Route {
        final String name, method, host;
        final Pattern path;
        final Handler handler;

        Route(String name, String method, String host, Pattern path, Handler handler) {
            this.name = name;
            this.method = method;
            this.host = host;
            this.path = path;
            this.handler = handler;
        }
    }

    /** One request as received. */
    public static final class Request {
        public final String method, host, path, body;
        /** The body as sent (a file's bytes stay as they were). */
        public final byte[] bytes;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String endpoint;
        Matcher match;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            path = exchange.getRequestURI().getRawPath();
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) query.putAll(form(q));
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
            try (InputStream in = gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()) {
                bytes = in.readAllBytes();
            }
            body = new String(bytes, StandardCharsets.UTF_8);
        }

        /** The body as JSON (an empty object for an empty body). */
        public JsonNode json() throws IOException {
            return body.isEmpty() ? JSON.createObjectNode() : JSON.readTree(body);
        }

        public String group(int i) {
            return URLDecoder.decode(match.group(i), StandardCharsets.UTF_8);
        }

        /** The Bearer token of the Authorization header, or "". */
        public String bearer() {
            String auth = headers.getOrDefault("authorization", "");
            return auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : "";
        }

        private static Map<String, String> form(String s) {
            Map<String, String> out = new LinkedHashMap<>();
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            return out;
        }
    }

    /** An answer: status and JSON body, or a file's bytes with their type. */
    static final class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, String body) {
            this(status, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        static Reply json(int status, Object body) throws IOException {
            return new Reply(status, JSON.writeValueAsString(body));
        }

        static Reply ok(Object body) throws IOException {
            return json(200, body);
        }

        static Reply error(int status, String code) {
            ObjectNode e = JSON.createObjectNode().put("error", code);
            return new Reply(status, e.toString());
        }
    }
}
