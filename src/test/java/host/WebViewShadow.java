package host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's web view posts a page as Android's does: Robolectric's drops a posted page, this one loads its URL
 * and keeps the form it posted, for the host to load the page with (UnityHost's web command).
 */
@Implements(WebView.class)
public class WebViewShadow extends ShadowWebView {
    /** the form posted for the page loaded last, null when it was got */
    byte[] postData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        super.loadUrl(url, new HashMap<>());
        this.postData = postData;
    }

    @Override
    @Implementation
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        postData = null;
        super.loadUrl(url, additionalHttpHeaders);
    }
}
