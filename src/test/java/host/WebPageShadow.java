package host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONTokener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's web view, as far as the app's pages need it (Robolectric's loads nothing): the page of loadUrl or
 * postUrl is fetched when it is on this machine (the server stand-in), its scripts' calls to the app's JavaScript
 * interfaces ({@code Name.method("text", ...)}) run, and its form is sent with what the person typed (UnityHost's
 * {@code web} command).
 */
@Implements(WebView.class)
public class WebPageShadow extends ShadowWebView {
    private static final Pattern FORM = Pattern.compile("<form([^>]*)>(.*?)</form>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern INPUT = Pattern.compile("<input([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\(((?:\\s*(?:\"(?:[^\"\\\\]|\\\\.)*\"|null)\\s*,?)*)\\)");
    private static final Pattern STRING = Pattern.compile("\"(?:[^\"\\\\]|\\\\.)*\"|null");

    private String pageUrl;
    private String page = "";

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadUrl(url, new HashMap<>());
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        later("GET", url, headers, null);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        super.loadUrl(url, new HashMap<>());
        later("POST", url, null, postData);
    }

    /** The page loads after the caller's work, as a real web view loads it. */
    private void later(String method, String url, Map<String, String> headers, byte[] body) {
        new Handler(Looper.getMainLooper()).post(() -> load(method, url, headers, body));
    }

    private void load(String method, String url, Map<String, String> headers, byte[] body) {
        try {
            URL target = new URL(url);
            if (!target.getProtocol().startsWith("http") || !InetAddress.getByName(target.getHost()).isLoopbackAddress()) return;
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setRequestMethod(method);
            if (headers != null) headers.forEach(connection::setRequestProperty);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) in.transferTo(buffer);
            pageUrl = url;
            page = buffer.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.out.println("web " + method + " " + url + " failed: " + e);
            return;
        }
        if (!url.equals(getLastLoadedUrl())) super.loadUrl(url, new HashMap<>());
        performSuccessfulPageLoadClientCallbacks();
        runScripts();
    }

    /** The page's scripts call the app's JavaScript interfaces with text arguments. */
    private void runScripts() {
        Matcher script = SCRIPT.matcher(page);
        while (script.find()) {
            Matcher call = CALL.matcher(script.group(1));
            while (call.find()) {
                Object bridge = getJavascriptInterface(call.group(1));
                if (bridge == null) continue;
                try {
                    List<String> args = new ArrayList<>();
                    Matcher arg = STRING.matcher(call.group(3));
                    while (arg.find()) args.add(arg.group().equals("null") ? null : (String) new JSONTokener(arg.group()).nextValue());
                    for (Method m : bridge.getClass().getMethods()) {
                        if (m.getName().equals(call.group(2)) && m.getParameterCount() == args.size()
                                && m.isAnnotationPresent(JavascriptInterface.class)) {
                            System.out.println("web script " + call.group(1) + "." + m.getName() + args);
                            m.setAccessible(true);
                            m.invoke(bridge, args.toArray());
                        }
                    }
                } catch (ReflectiveOperationException | JSONException e) {
                    System.out.println("!! web script: " + e);
                }
            }
        }
    }

    /** The page as the person sees it: its text, and its form's fields with their values. */
    String describe() {
        StringBuilder s = new StringBuilder("web page " + pageUrl + "\n  "
                + page.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        Matcher form = FORM.matcher(page);
        if (form.find()) fields(form.group(2)).forEach((name, value) -> s.append("\n  field ").append(name).append('=').append(value));
        return s.toString();
    }

    /** The person fills the page's form with the values given (by field name) and sends it. */
    void submit(Map<String, String> typed) throws IOException {
        Matcher form = FORM.matcher(page);
        if (!form.find()) throw new IllegalStateException("no form on the page " + pageUrl);
        Map<String, String> fields = fields(form.group(2));
        for (Map.Entry<String, String> entry : typed.entrySet()) {
            if (!fields.containsKey(entry.getKey())) throw new IllegalArgumentException("no field " + entry.getKey() + " in the form");
            fields.put(entry.getKey(), entry.getValue());
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
        }
        String action = attribute(form.group(1), "action");
        String target = new URL(new URL(pageUrl), action == null ? "" : action).toString();
        String method = attribute(form.group(1), "method");
        if (method != null && method.equalsIgnoreCase("post")) {
            load("POST", target, null, body.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            load("GET", target + (target.contains("?") ? "&" : "?") + body, null, null);
        }
    }

    private static Map<String, String> fields(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher input = INPUT.matcher(form);
        while (input.find()) {
            String name = attribute(input.group(1), "name");
            String value = attribute(input.group(1), "value");
            if (name != null) fields.put(name, value == null ? "" : value.replace("&quot;", "\"").replace("&amp;", "&"));
        }
        return fields;
    }

    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(tag);
        return m.find() ? m.group(1) : null;
    }
}
