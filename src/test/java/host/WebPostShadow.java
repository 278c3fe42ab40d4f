package host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A web view's form post, which Robolectric's WebView drops: the page is posted and loaded (from the server
 * stand-in), the page load reaches the web view's client, and the page's calls to the app's JavaScript
 * interfaces (statements {@code Name.method('text')} of its scripts) are made on the main thread. No other
 * script runs.
 */
@Implements(WebView.class)
public class WebPostShadow extends ShadowWebView {
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\('((?:[^'\\\\]|\\\\.)*)'\\)");

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        loadUrl(url);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String page;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postData);
                }
                if (connection.getResponseCode() != 200) return;
                try (InputStream in = connection.getInputStream()) {
                    page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (Exception unreachable) {
                return;
            }
            main.post(() -> {
                performSuccessfulPageLoadClientCallbacks();
                Matcher call = CALL.matcher(page);
                while (call.find()) run(call.group(1), call.group(2), call.group(3).replaceAll("\\\\(.)", "$1"));
            });
        }).start();
    }

    private void run(String name, String method, String argument) {
        Object bridge = getJavascriptInterface(name);
        if (bridge == null) return;
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class) && m.getParameterCount() == 1) {
                try {
                    m.setAccessible(true);
                    m.invoke(bridge, argument);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
