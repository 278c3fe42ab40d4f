package com.galvano.platform.common.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.net.URISyntaxException;

public class JoypleWebClient extends WebViewClient {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleWebClient.class);

    private static final String INTENT_LINK = "intent:";
    private static final String MARKET_LINK = "market://";

    /**
     * The listener may be null. Each callback here is forwarded only after the matching super
     * call, except onPageStarted, which is skipped for outer links.
     */
    public interface WebEventListener {
        void onPageFinished(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
    }

    enum LinkType {
        INNER_WEB_LINK, OUTER_WEB_LINK, APP
    }

    private Activity mActivity = null;
    private WebEventListener mWebEventListener = null;

    public JoypleWebClient(Activity _activity, WebEventListener _webViewListener) {
        mActivity = _activity;
        mWebEventListener = _webViewListener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        JoypleLogger.d(TAG + "onPageStarted");

        // resumeTimers acts on all WebViews in the process, so JavaScript timers paused elsewhere
        // restart whenever any page starts.
        view.resumeTimers();

        // An outer link that reaches page start stops loading and opens externally with request
        // code 15019. The listener is not told that the page started.
        if (getLinkType(url) == LinkType.OUTER_WEB_LINK) {
            view.stopLoading();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivityForResult(intent, 15019);
        } else {
            if (mWebEventListener != null) {
                mWebEventListener.onPageStarted(view, url, favicon);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        JoypleLogger.d(TAG + "onPageFinished");
        if (mWebEventListener != null) {
            mWebEventListener.onPageFinished(view, url);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if(mWebEventListener != null) {
            mWebEventListener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if(mWebEventListener != null) {
            mWebEventListener.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        JoypleLogger.d(TAG + "onReceivedHttpError");
        super.onReceivedHttpError(view, request, errorResponse);
        if(mWebEventListener != null) {
            mWebEventListener.onReceivedHttpError(view, request, errorResponse);
        }
    }

    /**
     * Returning false lets the WebView load the URL itself, and returning true means the app
     * handled it. For example, a URL starting with "intent:" is classed as APP and returns true
     * from startAppIntent, even if no app could be launched.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LinkType linkType = getLinkType(url);
        if (linkType == LinkType.INNER_WEB_LINK) {
            return false;
        } else if (linkType == LinkType.OUTER_WEB_LINK) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(intent);
            return true;
        } else {
            return startAppIntent(mActivity, url);
        }
    }

    /**
     * The web check comes first, so isServiceDomain only ever sees URLs that start with "http".
     */
    private LinkType getLinkType(String url) {
        if (!isWebLink(url)) {
            return LinkType.APP;
        }

        if (JoypleUtil.isServiceDomain(url)) {
            return LinkType.INNER_WEB_LINK;
        }

        return LinkType.OUTER_WEB_LINK;
    }

    private boolean isWebLink(String url) {
        // The prefix matches both "http:" and "https:".
        if (url.startsWith("http")) {
            return true;
        }

        return false;
    }

    private boolean startAppIntent(Activity activity, String url) {
        if (url.startsWith(INTENT_LINK)) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    // Adding BROWSABLE and clearing the component and selector means the intent
                    // can resolve only to browsable activities, never to a class named directly in
                    // the URL.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // 애플리케이션 실행 시도
                    activity.startActivity(intent);
                }
            } catch (URISyntaxException e1) {

            } catch (ActivityNotFoundException e) {
                // 애플리케이션이 설치되어 있지 않은 경우 처리
                String packageName = intent.getPackage();
                // When no activity handles the intent, the fallback opens the store page for the
                // intent's package, but only if the intent names one.
                if (packageName != null && !packageName.isEmpty()) {
                    // 스마트폰의 구글 마켓에서 해당 애플리케이션을 다운로드한다.
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setData(Uri.parse("market://details?id=" + packageName));
                    try {
                        activity.startActivity(installIntent);
                    } catch (ActivityNotFoundException e2) {
                        JoypleLogger.d(TAG + "market app not found");
                    }
                }
            }

            return true;
        } else if (url.startsWith(MARKET_LINK)) {
            Uri marketUri = Uri.parse(url);
            // The store intent is rebuilt from the "id" query parameter alone, so any other
            // parameters are dropped. With no id nothing is launched, but the method still returns
            // true.
            String packageName = marketUri.getQueryParameter("id");
            if (packageName != null && !packageName.isEmpty()) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                try {
                    activity.startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    JoypleLogger.d(TAG + "market app not found");
                }
            }
            return true;
        }
        return false;
    }
}
