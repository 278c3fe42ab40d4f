package host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The device's web view posts a form to its page's server as a browser would (Robolectric's web view sends
 * nothing); the page it gets back is not drawn here. The URL becomes the web view's loaded URL.
 */
@Implements(WebView.class)
public class WebViewPostShadow extends ShadowWebView {
    @Implementation
    protected void postUrl(String url, byte[] postData) {
        loadUrl(url);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(postData);
            }
            try (InputStream page = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (page != null) page.readAllBytes();
            }
        } catch (IOException e) {
            System.out.println("web view: " + url + " not reached: " + e);
        }
    }
}
