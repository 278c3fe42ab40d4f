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

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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

    /** Answers one path with a web page (HTML), for the screens the SDK opens in its web view. */
    public interface Page {
        String show(Request request) throws Failure, JSONException;
    }

    public static class Failure extends Exception {
        final int errorCode;
        final String errorType;
        /** the error object as it is, for paths whose clients read another form (the referral paths') */
        JSONObject error;

        public Failure(int errorCode, String errorType) {
            super(errorType);
            this.errorCode = errorCode;
            this.errorType = errorType;
        }

        public Failure(JSONObject error) {
            this(0, error.toString());
            this.error = error;
        }
    }

    public static class Request {
        public final String method;
        public final String path;
        /** query and form parameters, or the top-level fields of a JSON body */
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String body = "";
        /** the body's bytes as they came (a multipart upload's files) */
        public byte[] bytes = new byte[0];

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

        /** A field of the Device-Info header (JSON), "" when absent or not JSON. */
        public String device(String field) {
            try {
                return new JSONObject(headers.getOrDefault("device-info", "{}")).optString(field);
            } catch (JSONException e) {
                return "";
            }
        }

        /** The Authorization header's values ("Bearer a:b:c"): client secret, access token, refresh token. */
        public String[] authorization() {
            String[] values = headers.getOrDefault("authorization", "").replaceFirst("^Bearer ", "").split(":", -1);
            return new String[] {values[0], values.length > 1 ? values[1] : "", values.length > 2 ? values[2] : ""};
        }
    }

    /** Text escaped for HTML (element content and quoted attributes). */
    public static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private final HttpServer http;
    private final HttpsServer https;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Page> pages = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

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
        IaaServer.register(server);
        AccountServer.register(server);
        PolicyServer.register(server);
        SystemServer.register(server);
        GamePushServer.register(server);
        PushServer.register(server);
        BillServer.register(server);
        UserServer.register(server);
        ReferralServer.register(server);
        RecommendServer.register(server);
        ExecutorService executor = Executors.newCachedThreadPool();
        for (HttpServer listener : server.https == null ? new HttpServer[] {http} : new HttpServer[] {http, server.https}) {
            listener.createContext("/", server::serve);
            listener.setExecutor(executor);
            listener.start();
        }
        return server;
    }

    /**
     * The TLS listener, with the key store of the JVM's settings (javax.net.ssl.keyStore), on port 443 of the
     * first loopback address that has it free (another test JVM on this machine may hold 127.0.0.1:443); the
     * JVM's hosts file (jdk.net.hosts.file) is then written from platformserver.hosts with that address.
     */
    private static HttpsServer tls() {
        if (System.getProperty("javax.net.ssl.keyStore") == null) return null;
        IOException failure = null;
        for (int last = 1; last < 64; last++) {
            try {
                InetAddress address = InetAddress.getByAddress(new byte[] {127, 0, 0, (byte) last});
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getInstance("Default", "SunJSSE")));
                String hosts = System.getProperty("platformserver.hosts");
                if (hosts != null) {
                    String names = new String(Files.readAllBytes(Paths.get(hosts)), StandardCharsets.UTF_8);
                    Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")), names
                            .replaceAll("(?m)^127\\.0\\.0\\.1(\\s+)(?!localhost)", address.getHostAddress() + "$1")
                            .getBytes(StandardCharsets.UTF_8));
                }
                return https;
            } catch (IOException e) {
                failure = e;
            } catch (GeneralSecurityException e) {
                break;
            }
        }
        System.out.println("server: no TLS on 443: " + failure);
        return null;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public void page(String path, Page page) {
        pages.put(path, page);
    }

    /** Serves a PNG image as it is (no envelope) at a path. */
    public void image(String path, byte[] png) {
        images.put(path, png);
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
        byte[] image = images.get(request.path);
        if (image != null) {
            System.out.println("server " + request.method + " " + request.path + " -> image");
            send(exchange, 200, "image/png", image);
            return;
        }
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), String.join(",", v)));
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        request.bytes = exchange.getRequestBody().readAllBytes();
        request.body = new String(request.bytes, StandardCharsets.UTF_8);
        String type = request.headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/")) {
            // the handler reads the parts from the bytes
        } else if (request.body.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(request.body);
                for (String key : json.keySet()) request.params.put(key, String.valueOf(json.get(key)));
            } catch (JSONException ignored) {
            }
        } else if (type.contains("form") || !request.body.isEmpty()) {
            parseForm(request.body, request.params);
        }

        if (pages.containsKey(request.path)) {
            servePage(exchange, request, pages.get(request.path));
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
                answer.put("error", failure.error != null ? failure.error
                        : new JSONObject().put("errorCode", failure.errorCode).put("errorType", failure.errorType));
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
        send(exchange, httpStatus, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void servePage(HttpExchange exchange, Request request, Page page) throws IOException {
        String html;
        int httpStatus = 200;
        try {
            html = page.show(request);
        } catch (Failure failure) {
            httpStatus = 400;
            html = "<p>" + failure.errorType + "</p>";
        } catch (RuntimeException | JSONException e) {
            httpStatus = 500;
            html = "<p>" + e + "</p>";
        }
        System.out.println("server " + request.method + " " + request.path + " " + request.params + " -> page " + httpStatus);
        send(exchange, httpStatus, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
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
}
