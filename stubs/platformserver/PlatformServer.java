// Stand-in for the Joyple platform's servers (branch/global info, account, common, content, bill, push,
// log, IAA): they are a game's and sign-in/billing services and are not rebuilt. A plain in-process HTTP
// server on 127.0.0.1 that answers the paths the client calls, each answer computed from the request and
// from what it was told before. It prints one line for each request it serves. The same paths also answer
// with TLS on 443, for the fixed https hosts that the JVM's hosts file points here (see pom.xml).
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

public class PlatformServer {
    /** Answers one path: returns the "result" object, or throws Failure for an error envelope. */
    public interface Handler {
        JSONObject handle(Request request) throws Failure, JSONException;
    }

    public static class Failure extends Exception {
        final int errorCode;
        final String errorType;

        public Failure(int errorCode, String errorType) {
            super(errorType);
            this.errorCode = errorCode;
            this.errorType = errorType;
        }
    }

    public static class Request {
        public final String method;
        public final String path;
        /** query and form parameters, or the top-level fields of a JSON body */
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String body = "";

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String require(String name) throws Failure {
            String value = params.get(name);
            if (value == null || value.isEmpty()) throw new Failure(-100, "missing parameter " + name);
            return value;
        }
    }

    private final HttpServer http;
    private final HttpsServer https;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private PlatformServer(HttpServer http, HttpsServer https) {
        this.http = http;
        this.https = https;
    }

    private static PlatformServer shared;

    /** The server of this JVM, started on the first call. */
    public static synchronized PlatformServer shared() throws IOException {
        if (shared == null) shared = start();
        return shared;
    }

    /** Starts on 127.0.0.1 at a free port, and with TLS on 127.0.0.1:443 when the JVM has a key store for it. */
    private static PlatformServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        PlatformServer server = new PlatformServer(http, tls());
        server.route("/collect/v2/logs", PlatformServer::collectLogs);
        CommonServer.register(server);
        AccountServer.register(server);
        PolicyServer.register(server);
        PushServer.register(server);
        ExecutorService executor = Executors.newCachedThreadPool();
        for (HttpServer listener : server.https == null ? new HttpServer[] {http} : new HttpServer[] {http, server.https}) {
            listener.createContext("/", server::serve);
            listener.setExecutor(executor);
            listener.start();
        }
        return server;
    }

    /** The TLS listener, with the key store of the JVM's settings (javax.net.ssl.keyStore). */
    private static HttpsServer tls() {
        if (System.getProperty("javax.net.ssl.keyStore") == null) return null;
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getInstance("Default", "SunJSSE")));
            return https;
        } catch (IOException | GeneralSecurityException e) {
            System.out.println("server: no TLS on 443: " + e);
            return null;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Serves bytes as they are at a path (a file, such as an image, whose URL the client is given). */
    public void file(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** JoypleTracker's log collector: takes {"logs":[...]} and answers how many logs it took. */
    private static JSONObject collectLogs(Request request) throws Failure {
        try {
            return new JSONObject().put("logs", new JSONObject(request.body).getJSONArray("logs").length());
        } catch (JSONException e) {
            throw new Failure(-100, "no logs");
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), String.join(",", v)));
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = read(exchange.getRequestBody());
        String type = request.headers.getOrDefault("content-type", "");
        if (request.body.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(request.body);
                for (String key : json.keySet()) request.params.put(key, String.valueOf(json.get(key)));
            } catch (JSONException ignored) {
            }
        } else if (type.contains("form") || !request.body.isEmpty()) {
            parseForm(request.body, request.params);
        }

        byte[] file = files.get(request.path);
        if (file != null) {
            System.out.println("server " + request.method + " " + request.path + " -> " + file.length + " bytes");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        JSONObject answer = new JSONObject();
        int httpStatus = 200;
        Handler handler = routes.get(request.path);
        try {
            if (handler == null) {
                httpStatus = 404;
                throw new Failure(-404, "unknown path " + request.path);
            }
            answer.put("status", 1);
            answer.put("result", handler.handle(request));
        } catch (Failure failure) {
            answer = new JSONObject();
            try {
                answer.put("status", 0);
                answer.put("error", new JSONObject().put("errorCode", failure.errorCode).put("errorType", failure.errorType));
            } catch (JSONException ignored) {
            }
        } catch (RuntimeException | JSONException e) {
            httpStatus = 500;
            answer = new JSONObject();
            try {
                answer.put("status", 0);
                answer.put("error", new JSONObject().put("errorCode", -500).put("errorType", String.valueOf(e)));
            } catch (JSONException ignored) {
            }
        }
        JSONObject error = answer.optJSONObject("error");
        String where = exchange instanceof HttpsExchange ? "https://" + request.headers.get("host") + request.path : request.path;
        System.out.println("server " + request.method + " " + where + " " + request.params + " -> "
                + (error == null ? "1" : "0 " + error));
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
