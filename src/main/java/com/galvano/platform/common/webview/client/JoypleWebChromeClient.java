/*
 * Hosts pop-up windows and image picking for an embedded WebView. When a page opens a new window,
 * onCreateWindow builds a child WebView, adds it inside the main WebView and hands it back through
 * the WebViewTransport message. The pop-up removes and destroys itself when its script closes it.
 * Both file-chooser entry points launch an image picker through ActivityResultHelper and pass the
 * outcome to startFileUpload, which delivers one Uri or null to whichever callback was supplied.
 * Alert and confirm dialogs keep the default WebChromeClient behaviour.
 */
package com.galvano.platform.common.webview.client;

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

	private Activity mActivity;
	/**
	 * Holds the most recently created pop-up; each onCreateWindow call replaces it.
	 */
	private WebView mWebView;
	/**
	 * Container for pop-ups: each child WebView is added to and removed from this view.
	 */
	private WebView mMainWebView;

	public JoypleWebChromeClient(Activity activity, WebView mainWebView) {
		this.mActivity=activity;
		this.mMainWebView=mainWebView;
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		// Built from the opener's context so it can be attached as a child view of the main
		// WebView.
		mWebView = new WebView(view.getContext());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setSupportMultipleWindows(true);
		mWebView.getSettings().setDomStorageEnabled(true);

		// The close handler lives on the pop-up itself, so window.close() in the pop-up detaches
		// it from the main WebView and destroys it; the outer onCloseWindow below only logs.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onCloseWindow(WebView window) {
				mMainWebView.removeView(window);
				window.destroy();
			}
		});
		// Links in the pop-up follow the same routing as the main page, but with a null listener
		// no page events are reported.
		mWebView.setWebViewClient(new JoypleWebClient(mActivity, null));

		mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mMainWebView.addView(mWebView);
		// The transport carried in resultMsg.obj must receive the new WebView and the message must
		// be sent, or the new window's content never loads; returning true tells WebView the
		// window was created.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(mWebView);
		resultMsg.sendToTarget();

		JoypleLogger.d(TAG + "onCreateWindow Test !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		return true;
	}

	@Override
	public void onCloseWindow(WebView window) {
		JoypleLogger.d(TAG + "onCloseWindow Test !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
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

	@Override
	public void openFileChooser(final ValueCallback<Uri> uploadMessage, String acceptType, String capture) {

		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");

		// The listener runs with the picker's result code and data once the chooser returns.
		ActivityResultHelper.startActivityForResult(mActivity, 15003, Intent.createChooser(i, "Galvano"), new ActivityResultHelper.ActivityResultListener() {

			@Override
			public void onActivityResult(int resultCode, Intent resultData) {
				startFileUpload(resultCode, resultData, uploadMessage, null);
			}
		});
	}

	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> fileUploadMessageWithLollipop, FileChooserParams fileChooserParams) {

		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");

		// Returning true below means this client owns the callback, so startFileUpload must answer
		// it even on cancel.
		ActivityResultHelper.startActivityForResult(mActivity, 15003, Intent.createChooser(i, "Galvano"), new ActivityResultHelper.ActivityResultListener() {

			@Override
			public void onActivityResult(int resultCode, Intent resultData) {
				startFileUpload(resultCode, resultData, null, fileUploadMessageWithLollipop);
			}
		});

		return true;
	}

	private void startFileUpload(int resultCode, Intent data, ValueCallback<Uri> uploadMessage, ValueCallback<Uri[]> uploadMessageWithLollipop) {
		// Each chooser passes null for the other callback, so exactly one branch runs; with both
		// null nothing is delivered.
		if (uploadMessage != null) {
			// old version
			Uri result = null;
			// A cancelled pick or a missing Intent delivers null, which lets the page's file input
			// reset.
			if (data != null && resultCode == Activity.RESULT_OK) {
				result = data.getData();
			}
			uploadMessage.onReceiveValue(result);
		} else if (uploadMessageWithLollipop != null) {
			// (new version for Lollipop)
			Uri[] result = null;
			// Also requires a Uri, so RESULT_OK with no data Uri yields null rather than an array
			// holding null; a picked content Uri gives an array of length one.
			if (data != null && resultCode == Activity.RESULT_OK && data.getData() != null) {
				result = new Uri[] { data.getData() };
			}
			uploadMessageWithLollipop.onReceiveValue(result);
		}

	}

}
