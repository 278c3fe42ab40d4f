/*
 * Chrome client for one main WebView that handles two things: popup windows and file uploads. For
 * a popup, it builds a child WebView inside the main view and passes it back through the transport
 * message, and the popup removes and destroys itself when the page closes it. For a file upload,
 * the three legacy openFileChooser overloads and onShowFileChooser all open an image-only chooser
 * through ActivityResultHelper with request code 15003. They hand the result to startFileUpload,
 * which returns it to the page's callback. mWebViewPop holds only the most recently created popup.
 */
package com.galvano.platform.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

public class JoypleWebChromeClient extends WebChromeClient {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleWebChromeClient.class);

    private Activity mActivity = null;
    private WebView mWebViewPop = null;
    private WebView mMainWebView = null;

    public JoypleWebChromeClient(Activity _Activity, WebView _WebView)
    {
        mActivity = _Activity;
        mMainWebView = _WebView;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The popup is built from the opener's context and given JavaScript, window-opening,
        // multiple-window and DOM storage settings, so a page inside it can open windows in turn.
        mWebViewPop = new WebView(view.getContext());
        mWebViewPop.getSettings().setJavaScriptEnabled(true);
        mWebViewPop.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebViewPop.getSettings().setSupportMultipleWindows(true);
        mWebViewPop.getSettings().setDomStorageEnabled(true);
        // When a page calls window.close, this listener detaches the popup from the main WebView
        // and destroys it.
        mWebViewPop.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onCloseWindow(WebView window) {
                mMainWebView.removeView(window);
                window.destroy();
            }
        });
        // The null listener means the popup gets the same link routing as the main view, but its
        // page events are not forwarded anywhere.
        mWebViewPop.setWebViewClient(new JoypleWebClient(mActivity, null));
        mWebViewPop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        // The popup is added as a child of the main WebView and fills it through the MATCH_PARENT
        // layout params.
        mMainWebView.addView(mWebViewPop);

        // The pending window loads into the popup only after setWebView and then sendToTarget.
        // Returning true tells WebView that a window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(mWebViewPop);
        resultMsg.sendToTarget();
        JoypleLogger.d(TAG+"onCreateWindow Test !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        return true;
    }


    @Override
    public void onCloseWindow(WebView window) {
        JoypleLogger.d(TAG+"onCloseWindow Test !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        super.onCloseWindow(window);
    }


	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return super.onJsConfirm(view, url, message, result);
	}

    /**
     * These overloads are not overrides. The accept type and capture hints are ignored, so the
     * chooser always asks for images.
     */
    public void openFileChooser(final ValueCallback<Uri> fileUploadMessage, String acceptType, String capture) {
        openFileChooser(fileUploadMessage);
    }

    public void openFileChooser(final ValueCallback<Uri> fileUploadMessage, String acceptType) {
        openFileChooser(fileUploadMessage);
    }

    public void openFileChooser(final ValueCallback<Uri> fileUploadMessage) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        // The same request code, 15003, is used by onShowFileChooser. Only the single-URI callback
        // is passed on.
        ActivityResultHelper.startActivityForResult(mActivity, 15003, Intent.createChooser(i, "Galvano"), new ActivityResultHelper.ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent intent) {
                startFileUpload(resultCode, intent, fileUploadMessage, null);
            }
        });
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> fileUploadMessageWithLollipop, FileChooserParams fileChooserParams) {

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        ActivityResultHelper.startActivityForResult(mActivity, 15003, Intent.createChooser(i, "Galvano"), new ActivityResultHelper.ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent intent) {
                startFileUpload(resultCode, intent, null, fileUploadMessageWithLollipop);
            }
        });

        // Returning true promises WebView that the callback will be called. startFileUpload keeps
        // that promise even on cancel by passing null.
        return true;
    }

    /**
     * Exactly one of the two callbacks is non-null. The single form gets the chosen URI, or null
     * if there is no intent or the result is not RESULT_OK. The array form gets a one-element
     * array, or null if the result was cancelled or has no data. For example, RESULT_CANCELED
     * gives null.
     */
    private void startFileUpload(int resultCode, Intent intent, ValueCallback<Uri> messageUri, ValueCallback<Uri[]> messageUriArray) {
        if (messageUri != null) {
            messageUri.onReceiveValue((intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData());
        } else if (messageUriArray != null) {
            Uri[] uris = null;
            if (intent != null && resultCode == Activity.RESULT_OK && intent.getData() != null) {
                uris = new Uri[]{intent.getData()};
            }

            messageUriArray.onReceiveValue(uris);
        }
    }
}
