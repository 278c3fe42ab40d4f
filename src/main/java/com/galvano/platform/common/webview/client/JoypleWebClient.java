/*
 * Routes every URL the WebView meets and relays page events to an optional listener. getLinkType
 * sorts a URL into three kinds: URLs not starting with "http" are APP links, http URLs that
 * JoypleUtil.isServiceDomain accepts are inner links, and other http URLs are outer links. Inner
 * links load in place, outer links go to an external ACTION_VIEW activity, and app links go
 * through startAppIntent. onPageStarted repeats the outer-link check, so loads that reach it
 * without passing shouldOverrideUrlLoading are still handed off. Each listener call is skipped
 * when no listener was given.
 */
package com.galvano.platform.common.webview.client;

import android.annotation.SuppressLint;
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

	/**
	 * Mirrors the WebViewClient callbacks; the two onReceivedError forms match the legacy
	 * error-code callback and the request-based one.
	 */
	public interface WebEventListener {
		void onPageFinished(WebView webview, String url);

		void onReceivedHttpError(WebView webview, WebResourceRequest request, WebResourceResponse resonse);

		void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error);

		void onReceivedError(WebView webview, int errorCode, String description, String failingUrl);

		void onPageStarted(WebView webview, String url, Bitmap favicon);
	}

	private static final String MARKET_LINK = "market://";

	/**
	 * The three results of getLinkType, which decide whether a URL loads in place, opens
	 * externally or starts an app.
	 */
	enum LinkType {
		INNER_WEB_LINK, OUTER_WEB_LINK, APP
	}

	private WebEventListener mWebEventListener;
	private Activity mActivity;

	public JoypleWebClient(Activity activity, WebEventListener listener) {
		this.mActivity = activity;
		mWebEventListener = listener;
	}

	@Override
	public void onPageStarted(WebView webview, String url, Bitmap favicon) {
		JoypleLogger.d(TAG + "onPageStarted");
		// WebView timers are shared by all WebViews, so resuming here undoes any earlier
		// pauseTimers before the new page runs.
		webview.resumeTimers();
		LinkType linkType = getLinkType(url);
		// An outer link is stopped and opened externally with request code 15019, and the listener
		// is not told the page started.
		if (linkType == LinkType.OUTER_WEB_LINK) {
			webview.stopLoading();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mActivity.startActivityForResult(intent, 15019);
		} else if (mWebEventListener != null) {
			mWebEventListener.onPageStarted(webview, url, favicon);
		}
	}

	@Override
	public void onPageFinished(WebView webview, String url) {
		JoypleLogger.d(TAG + "onPageFinished");
		if (mWebEventListener != null)
			mWebEventListener.onPageFinished(webview, url);
		super.onPageFinished(webview, url);
	}

	@Override
	public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
		// The superclass runs first, then the listener sees the same arguments.
		super.onReceivedError(webview, errorCode, description, failingUrl);
		if (mWebEventListener != null)
			mWebEventListener.onReceivedError(webview, errorCode, description, failingUrl);
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(webView, request, error);
		if (mWebEventListener != null)
			mWebEventListener.onReceivedError(webView, request, error);
	}

	/* 특별한 오류가 발생했을때 */
	@Override
	public void onReceivedHttpError(WebView webview, WebResourceRequest request, WebResourceResponse resonse) {
		JoypleLogger.d(TAG + "onReceivedHttpError");
		super.onReceivedHttpError(webview, request, resonse);
		if (mWebEventListener != null) {
			mWebEventListener.onReceivedHttpError(webview, request, resonse);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load the URL itself; true means it was handled here.
		LinkType linkType = getLinkType(url);
		if (linkType == LinkType.INNER_WEB_LINK) {
			return false;
		} else if (linkType == LinkType.OUTER_WEB_LINK) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mActivity.startActivity(intent);
			return true;
		} else {
			startAppIntent(mActivity, url);
			return true;
		}
	}

	private LinkType getLinkType(String url) {
		if (!isWebLink(url))
			return LinkType.APP;

		if (JoypleUtil.isServiceDomain(url))
			return LinkType.INNER_WEB_LINK;
		else
			return LinkType.OUTER_WEB_LINK;
	}

	private boolean isWebLink(String url) {
		return (url.startsWith("http"));
	}

	private void startAppIntent(Activity activity, String url) {
		if (url.startsWith(MARKET_LINK)) {
			String id = Uri.parse(url).getQueryParameter("id");
			if (id != null && !id.isEmpty()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + id));

				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					JoypleLogger.d(TAG + "market app not found");
				}
			}
		} else {
			Intent intent = null;
			try {
				// An intent: URI is turned into an Intent; adding BROWSABLE and clearing the
				// component and selector make it resolve only through browsable intent filters
				// instead of a named component.
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

				if (intent != null) {
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					activity.startActivity(intent);
				}
			} catch (URISyntaxException ex) {
			} catch (ActivityNotFoundException e) {
				// app not installed: open its store page instead
				String packageName = intent.getPackage();
				// Falls back to the store page of the package named in the intent; with no package
				// nothing opens.
				if (packageName != null && !packageName.isEmpty()) {
					Intent marketInent = new Intent(Intent.ACTION_VIEW);
					marketInent.setData(Uri.parse("market://details?id=" + packageName));
					try {
						activity.startActivity(marketInent);
					} catch (ActivityNotFoundException e2) {
						JoypleLogger.d(TAG + "market app not found");
					}
				}
			}
		}
	}
}
