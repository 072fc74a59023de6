package backend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (not part of this project): HTTPS on 127.0.0.1:443 (or -Dbackend.address) for every host
 * name the app uses. The build maps those names to 127.0.0.1 (-Djdk.net.hosts.file) and trusts this
 * server's certificate (-Djavax.net.ssl.trustStore), so the app's URLs reach it unchanged.
 * It answers "METHOD path" from a route table with the app's envelope {"code","message","data"},
 * records every request, and answers an unknown route with a 404 envelope.
 * A route path may hold {name} segments, which match any one segment.
 */
public final class BackendStandIn implements AutoCloseable {

    /** One request as the server saw it. */
    public static final class Request {
        public String method, host, path, query, token, contentType;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> files = new LinkedHashMap<>();
        public boolean answered;

        public String param(String name) {
            return params.get(name);
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + params;
        }
    }

    private static final class Route {
        final String method, path, contentType;
        final byte[] body;

        Route(String method, String path, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.contentType = contentType;
            this.body = body;
        }

        boolean matches(String method, String path) {
            if (!this.method.equals(method)) {
                return false;
            }
            String[] want = this.path.split("/", -1), got = path.split("/", -1);
            if (want.length != got.length) {
                return false;
            }
            for (int i = 0; i < want.length; i++) {
                if (!(want[i].startsWith("{") && want[i].endsWith("}")) && !want[i].equals(got[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    private final HttpsServer server;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    private BackendStandIn(HttpsServer server) {
        this.server = server;
        server.createContext("/", this::answer);
    }

    /** Starts the server; call it after Robolectric's setup (its security provider comes first). */
    public static BackendStandIn start() throws Exception {
        String dir = System.getProperty("test.tls.dir");
        char[] pass = System.getProperty("test.tls.password").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir + "/server.p12")) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        BackendStandIn backend = new BackendStandIn(https);
        https.start();
        return backend;
    }

    /** Answers "method path" with the envelope; data is JSON text (object, array or scalar) or null. */
    public BackendStandIn route(String method, String path, int code, String message, String data) {
        JSONObject envelope = new JSONObject();
        try {
            envelope.put("code", code);
            envelope.put("message", message);
            envelope.put("data", data == null ? JSONObject.NULL : new org.json.JSONTokener(data).nextValue());
        } catch (Exception e) {
            throw new IllegalArgumentException(data, e);
        }
        return raw(method, path, "application/json;charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Answers with code 200, message "成功" and the data. */
    public BackendStandIn ok(String method, String path, String data) {
        return route(method, path, 200, "成功", data);
    }

    /** Answers with a body that is not the envelope (a PDF, an image). */
    public BackendStandIn raw(String method, String path, String contentType, byte[] body) {
        routes.add(0, new Route(method, path, contentType, body));
        return this;
    }

    /** Loads a route table: [{"method":..,"path":..,"code":..,"message":..,"data":..}, ...]. */
    public BackendStandIn load(InputStream in) throws Exception {
        JSONArray table = new JSONArray(new String(readAll(in), StandardCharsets.UTF_8));
        for (int i = table.length() - 1; i >= 0; i--) {
            JSONObject row = table.getJSONObject(i);
            Object data = row.opt("data");
            route(row.getString("method"), row.getString("path"), row.optInt("code", 200),
                    row.optString("message", "成功"), data == null || data == JSONObject.NULL ? null
                            : data instanceof String ? JSONObject.quote((String) data) : data.toString());
        }
        return this;
    }

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The last answered request to method and path (a route-style path with {name} segments works too). */
    public Request last(String method, String path) {
        Route pattern = new Route(method, path, null, null);
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request request = requests.get(i);
            if (request.answered && pattern.matches(request.method, request.path)) {
                return request;
            }
        }
        return null;
    }

    /** Idles the main looper until a request to method and path has been answered and handled. */
    public Request await(String method, String path) {
        idleUntil(() -> last(method, path) != null, 10000);
        // the answer reaches the app's handler through the main looper: let it run
        for (int i = 0; i < 20; i++) {
            idle();
        }
        Request request = last(method, path);
        if (request == null) {
            throw new AssertionError("no " + method + " " + path + "; requests: " + requests);
        }
        return request;
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            idle();
        }
        return true;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.host = exchange.getRequestHeaders().getFirst("Host");
        request.path = exchange.getRequestURI().getRawPath();
        request.query = exchange.getRequestURI().getRawQuery();
        request.token = exchange.getRequestHeaders().getFirst("token");
        request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        parseForm(request.query, request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = request.contentType == null ? "" : request.contentType;
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        requests.add(request);
        Route route = null;
        for (Route candidate : routes) {
            if (candidate.matches(request.method, request.path)) {
                route = candidate;
                break;
            }
        }
        byte[] answer = route != null ? route.body
                : ("{\"code\":404,\"message\":\"" + request.method + " " + request.path + " not found\",\"data\":null}")
                        .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", route != null ? route.contentType : "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
        request.answered = true;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            String name = attribute(headers, "name");
            String file = attribute(headers, "filename");
            if (name == null) {
                continue;
            }
            if (file != null) {
                request.files.put(name, file);
            } else {
                request.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
