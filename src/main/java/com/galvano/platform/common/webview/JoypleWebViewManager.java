/*
 * Opens an in-app web page as a separate activity and reports back when it finishes. Each public
 * method packs its options into a Bundle under the string keys declared below, then passes it to
 * showWebViewWithBundle. That method builds an Intent for the web view activity, which it finds by
 * class name, and starts it through JoypleProxyActivity along with a result listener. Each
 * listener turns the activity result into a JoypleResult for the caller's callback.
 */
package com.galvano.platform.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.webview.iternal.JoypleWebViewInfo;

public class JoypleWebViewManager
{
	private final static String TAG = JoypleUtil.GetClassTagName(JoypleWebViewManager.class);

	/**
	 * Returns the one shared manager, created when the holder class is first loaded by this call.
	 */
	public static JoypleWebViewManager GetInstance()
	{
		return JoypleWebViewHolder.INSTANCE;
	}

	private static final class JoypleWebViewHolder
	{
		public static final JoypleWebViewManager INSTANCE = new JoypleWebViewManager();
	}

	/**
	 * Resolved with Class.forName at launch time, so the activity class is only needed when a web
	 * view is actually opened.
	 */
	public static final String JOYPLE_WEBVIEW_ACTIVITY = "com.galvano.platform.common.webview.JoypleWebViewActivity";
	/**
	 * Extras keys copied into the launch Intent; the activity reads its options under these names.
	 */
	public static final String JOYPLE_WEBVIEW_ENABLE_LOADING_BAR_PARAM_KEY = "joyple_webview_enable_loading_bar";
	public static final String JOYPLE_WEBVIEW_ENABLE_BACK_BUTTON_PARAM_KEY = "joyple_webview_enable_back_buttion";
	public static final String JOYPLE_WEBVIEW_ENABLE_EXIT_BUTTON_PARAM_KEY = "joyple_webview_enable_exit_buttion";
	public static final String JOYPLE_WEBVIEW_URL_PARAM_KEY = "joyple_webview_url";
	public static final String JOYPLE_WEBVIEW_HEADERS = "joyple_webview_headers";
	public static final String JOYPLE_WEBVIEW_HTTP_METHOD = "joyple_webview_http_method";
	public static final String JOYPLE_WEBVIEW_PARAMETER = "joyple_webview_parameter";
	public static final String JOYPLE_WEBVIEW_TITLE_PARAM_KEY = "joyple_webview_title";
	public static final String JOYPLE_WEBVIEW_APPLE_LOGIN = "joyple_webview_apple_login";

	public void showWebView(Activity self, boolean enableLoadingBar, String url, String title, final IJoypleResultCallback<Void> callback)
	{
		// The back button defaults to shown, and no exit-button value is put in the bundle.
		showWebView(self, enableLoadingBar, true, url, title, callback);
	}

	public void showWebView(Activity self, boolean enableLoadingBar, boolean enableBackButtion, String url, String title, final IJoypleResultCallback<Void> callback)
	{
		Bundle bundle = new Bundle();
		bundle.putBoolean(JOYPLE_WEBVIEW_ENABLE_LOADING_BAR_PARAM_KEY, enableLoadingBar);
		bundle.putBoolean(JOYPLE_WEBVIEW_ENABLE_BACK_BUTTON_PARAM_KEY, enableBackButtion);
		bundle.putString(JOYPLE_WEBVIEW_URL_PARAM_KEY, url);
		bundle.putString(JOYPLE_WEBVIEW_TITLE_PARAM_KEY, title);

		showWebViewWithBundle(self, bundle, new JoypleProxyActivity.JoypleActivityListenerOnActivityResult()
		{
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data)
			{
				// The result code and data are ignored, so closing the page in any way counts as
				// success; a null callback is allowed.
				if(callback != null)
					callback.onResult(JoypleResult.GetSuccessResult());
			}
		});
	}

	/**
	 * Apple 로그인 웹 페이지를 띄운다. 로그인하면 APPLE_LOGIN 과 "토큰:sns키", 닫으면 CLOSE_VIEW 를 돌려준다.
	 */
	public void showWebViewByAppleLogin(Activity self, String url, final IJoypleResultCallback<JoypleWebViewInfo> callback)
	{
		Bundle bundle = new Bundle();
		bundle.putString(JOYPLE_WEBVIEW_URL_PARAM_KEY, url);
		bundle.putBoolean(JOYPLE_WEBVIEW_APPLE_LOGIN, true);

		showWebViewWithBundle(self, bundle, new JoypleProxyActivity.JoypleActivityListenerOnActivityResult()
		{
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data)
			{
				// Only a result code equal to the Apple login type plus non-null data counts as a
				// login, with the token taken from the "Token" extra. Any other outcome, including
				// a cancel, is still a success result carrying CLOSE_VIEW.
				if(resultCode == AuthType.APPLE.getLoginType() && data != null)
					callback.onResult(JoypleResult.GetSuccessResult(new JoypleWebViewInfo(JoypleWebViewInfo.eWebViewEvent.APPLE_LOGIN, data.getStringExtra("Token"))));
				else
					callback.onResult(JoypleResult.GetSuccessResult(new JoypleWebViewInfo(JoypleWebViewInfo.eWebViewEvent.CLOSE_VIEW, null)));
			}
		});
	}

	private void showWebViewWithBundle(final Activity self, final Bundle bundle, final JoypleProxyActivity.JoypleActivityListenerOnActivityResult listener)
	{
		try
		{
			// If the class cannot be loaded, the stack trace is printed and the listener never
			// runs, so the caller gets no callback.
			Intent intent = new Intent(self, Class.forName(JOYPLE_WEBVIEW_ACTIVITY));
			intent.putExtras(bundle);

			// The listener's onActivityResult receives the request code, result code and data that
			// the web view activity finishes with.
			JoypleProxyActivity.RunJoypleActivity(self, intent, listener);
		}
		catch(ClassNotFoundException ex)
		{
			ex.printStackTrace();
		}
	}
}
