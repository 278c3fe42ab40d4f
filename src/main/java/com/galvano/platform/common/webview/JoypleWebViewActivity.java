/*
 * Hosts a WebView that loads a URL passed in the launching intent and reports outcomes back to the
 * caller through setResult. Depending on the extras, the page is loaded in one of several ways: a
 * POST in the APPLE login or web-market modes, a POST when the http method extra is "POST", and
 * otherwise a GET with optional query parameters and headers. onCreate sets up the window,
 * initView looks up the views, and init reads the extras, sets the bars and buttons, configures
 * the WebView and starts the load. Page events arrive through mWebEventListener, which drives a
 * loading dialog and a five-second timer until the first page finishes or fails. Pages call back
 * through a JavaScript bridge whose calls are posted to mWebViewHandler and end in doWebviewClose.
 */
package com.galvano.platform.common.webview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class JoypleWebViewActivity extends FragmentActivity {
    /**
     * Prefix used by the JoypleLogger calls in this class.
     */
    private static String TAG = JoypleUtil.GetClassTagName(JoypleWebViewActivity.class);

    // View
    private RelativeLayout mLayoutTop;
    /**
     * Bar with the title text and its own close button, shown only when a title extra is present.
     */
    private RelativeLayout mLayoutTopNavigation;
    /**
     * Shown in place of the WebView when the URL fails validation or the start URL itself fails to
     * load.
     */
    private RelativeLayout mLayoutNotFound;

    /**
     * Close button on the plain top bar, visible while mbEnableExitBtn is true.
     */
    private RelativeLayout mBtnClose;
    private RelativeLayout mBtnNavigationClose;
    /**
     * Back button, shown only when the WebView has history and mbEnableBackBtn is true.
     */
    private RelativeLayout mBtnBack;

    private TextView mTxtTitle;

    // Web View
    private WebView mJoypleWebView;

    // Variable
    private Timer mTimer;
    /**
     * Set to true by the first page finish or error. After that, page callbacks no longer show the
     * loading dialog or touch the timer, so later navigations inside the page show no dialog.
     */
    private boolean mbViewOpened = false;
    /**
     * Start URL. The error callbacks compare failing URLs against it with an exact string match.
     */
    private String mUrl = "";
    private String mTitle;

    /**
     * Load-mode flags read in init; they choose between the POST, market and default branches and
     * decide which bridge name is registered.
     */
    boolean mbAppleLogin = false;
    /**
     * Built when the activity is created, so it posts to the main thread. Bridge methods run on a
     * WebView background thread, so they post here before touching views or finishing.
     */
    Handler mWebViewHandler = new Handler();
    boolean mbWebMarket = false;
    boolean mbEnableBackBtn = true;
    boolean mbEnableExitBtn = true;

    private View mDecorView;
    /**
     * Saved before any change to the system UI flags, and reapplied whenever the window regains
     * focus.
     */
    private int mUiOption;

    private JoypleLoadingManager.JoypleLoadingDialog mJoypleLoadingDialog;

    private boolean mbHttpPost = false;
    /**
     * Gates the loading dialog and the timer. The true set in init only survives when the intent
     * has no extras; otherwise the extra replaces it, and that extra defaults to false.
     */
    private boolean mbEnableLoadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the shared main context the activity finishes immediately, and the return keeps
        // the rest of setup from running.
        if(JoypleGameInfoManager.GetInstance().getMainContext() == null) {
            Log.d(TAG, "Galvano.getStaticContext() is null");
            finish();
            return;
        }

        mDecorView = getWindow().getDecorView();
        mUiOption = getWindow().getDecorView().getSystemUiVisibility();
        JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption);
        setContentView(JR.layout("joyple_notice_webview"));
        // On API 26 exactly, the orientation follows the sensor instead of the configured webview
        // orientation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(JoypleGameInfoManager.GetInstance().getWebviewOrientation().getAndroidScreenValue());
        }

        // initView has to run first, because init uses the view fields without null checks.
        initView();


        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Applies the saved flags again every time the window regains focus.
        if (hasFocus) {
            JoypleUtil.hideSoftHomeKey(mDecorView,mUiOption);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results consumed by the helper stop here. Of the rest, only request code 15019 closes
        // the web view.
        if( ActivityResultHelper.handleOnActivityResult(requestCode, resultCode, data)) {
            //do nothing.
        } else {
            JoypleLogger.d(TAG + "requestCode : " + requestCode);

            if(requestCode == 15019) {
                doWebviewClose();
            }
        }
    }

    private void initView() {
        mLayoutTopNavigation = (RelativeLayout) findViewById(JR.id("joyple_webview_topbar_navigation_layout"));
        mLayoutTop = (RelativeLayout) findViewById(JR.id("joyple_webview_topbar_layout"));
        mLayoutNotFound = (RelativeLayout) findViewById(JR.id("joyple_webview_not_found"));

        mTxtTitle = (TextView) findViewById(JR.id("joyple_webview_topbar_navigation_title"));
        mBtnNavigationClose = (RelativeLayout) findViewById(JR.id("joyple_webview_topbar_navigation_close_btn"));
        mBtnBack = (RelativeLayout) findViewById(JR.id("webview_back_iv"));
        mBtnClose = (RelativeLayout) findViewById(JR.id("webview_close_iv"));

        mJoypleWebView = (WebView) findViewById(JR.id("joyple_webview_content"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause. resumeTimers and pauseTimers act on every WebView in the process,
        // not just this one.
        if (mJoypleWebView != null) {
            mJoypleWebView.onResume();
            mJoypleWebView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mJoypleWebView != null) {
            mJoypleWebView.onPause();
            mJoypleWebView.pauseTimers();
        }
    }

    @Override
    protected void onDestroy() {
        JoypleLogger.d(TAG + " destroyWebView" );

        if(mJoypleWebView != null) {
            // Timers are resumed before teardown because the pause in onPause is process-wide.
            // Leaving them paused would keep other WebViews paused.
            mJoypleWebView.resumeTimers();
            mJoypleWebView.removeAllViews();
            mJoypleWebView.clearHistory();
            mJoypleWebView.clearCache(true);
            mJoypleWebView.destroyDrawingCache();
            mJoypleWebView = null;
        }

        // Dismisses a dialog that is still showing so it does not outlive the window.
        if(mJoypleLoadingDialog != null && mJoypleLoadingDialog.isShowing()) {
            JoypleLogger.d(TAG + "Dialog destroy");
            mJoypleLoadingDialog.dismiss();
            mJoypleLoadingDialog = null;
        }

        // Cancels any pending five-second hide task.
        stopTimeTask();
        // Clears the app's shared cookie store, not just this page's cookies. Before Lollipop this
        // goes through CookieSyncManager; later versions call the asynchronous removeAllCookies
        // and then flush.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            cookieSyncManager.startSync();
            CookieManager cookieManager= CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        } else {
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    Log.d("onReceiveValue", aBoolean.toString());
                }
            });
            CookieManager.getInstance().flush();
        }

        super.onDestroy();
    }

    private void init() {
        // This default only applies when the intent carries no extras, because the loading-bar
        // extra overwrites it with false when absent.
        mbEnableLoadingBar = true;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            mUrl = bundle.getString("joyple_webview_url", "");
            mTitle = bundle.getString("joyple_webview_title", "");
            mbEnableLoadingBar = bundle.getBoolean("joyple_webview_enable_loading_bar", false);
            mbAppleLogin = bundle.getBoolean("joyple_webview_apple_login", false);
            JoypleLogger.d(TAG + "isAppleLogin : " + mbAppleLogin);
            mbWebMarket = bundle.getBoolean("is_web_market",false);
            // The "buttion" spelling in these keys must match the sender exactly.
            mbEnableBackBtn = bundle.getBoolean("joyple_webview_enable_back_buttion", true);
            mbEnableExitBtn = bundle.getBoolean("joyple_webview_enable_exit_buttion", true);
        }

        // All bars and buttons start hidden, and the code below reveals them.
        mLayoutTop.setVisibility(View.GONE);
        mBtnBack.setVisibility(View.GONE);
        mBtnClose.setVisibility(View.GONE);

        // With no title, the plain top bar appears now only when no loading dialog will be used.
        // Otherwise hideProgress reveals it when loading ends. For example, an empty title with
        // the loading bar enabled keeps the bar hidden until hideProgress runs.
        if(TextUtils.isEmpty(mTitle)) {
            mLayoutTopNavigation.setVisibility(View.GONE);
            if(!mbEnableLoadingBar) {
                mLayoutTop.setVisibility(View.VISIBLE);
            }
        } else {
            mLayoutTopNavigation.setVisibility(View.VISIBLE);
            mTxtTitle.setText(mTitle);
        }

        if(mbEnableExitBtn) {
            mBtnClose.setVisibility(View.VISIBLE);
        }

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back in page history. This button is only made visible when canGoBack is
                // true.
                mJoypleWebView.goBack();
            }
        });

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mJoypleWebView != null) {
                    mJoypleWebView.stopLoading();
                }
                doWebviewClose();
            }
        });

        mBtnNavigationClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mJoypleWebView != null) {
                    mJoypleWebView.stopLoading();
                }
                doWebviewClose();
            }
        });

        mJoypleWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mJoypleWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Down events return false so they pass through. On key-up, the hardware back key
                // closes the whole activity instead of going back in history.
                if(event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    if(mJoypleWebView != null) {
                        mJoypleWebView.stopLoading();
                    }
                    doWebviewClose();
                    return true;
                }
                return false;
            }
        });

        WebSettings mWebSettings = mJoypleWebView.getSettings();
        // JavaScript has to be enabled for the bridges registered below. Multiple windows are
        // enabled only in the default branch.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Compatibility mode lets https pages load some http sub-resources.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        // The web client forwards page events to mWebEventListener.
        mJoypleWebView.setWebViewClient(new JoypleWebClient(this, mWebEventListener));
        mJoypleWebView.setWebChromeClient(new JoypleWebChromeClient(this, mJoypleWebView));


        // This only swaps visibility; init still goes on to the load branches with the same URL.
        boolean bValidUrl = isValidURL(mUrl);
        if( !bValidUrl ) {
            Log.d(TAG, "url empty or not valid!!");
            if (mJoypleWebView != null) {
                mJoypleWebView.setVisibility(View.GONE);
            }
            if (mLayoutNotFound != null) {
                mLayoutNotFound.setVisibility(View.VISIBLE);
            }
        }

        if( mbAppleLogin ) {
            String postParams = null;
            try {
                // Form body with login_type and client_secret, each URL-encoded as UTF-8. The page
                // reports back through setMessage on the "Signinwithapple" bridge.
                postParams = "login_type=" + URLEncoder.encode(String.valueOf(AuthType.APPLE.getLoginType()), "UTF-8")
                    + "&" + "client_secret=" + URLEncoder.encode(JoypleGameInfoManager.GetInstance().getClientSecret(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mJoypleWebView.postUrl(mUrl, postParams.getBytes());
            mJoypleWebView.addJavascriptInterface(new JoypleAndroidBridge(), "Signinwithapple");
        } else if (mbWebMarket) {
            String params = "";
            try {
                // Parameters come from the "parmas" bundle and are joined as key=value pairs
                // separated by "&", with the trailing "&" removed. URLEncoder turns spaces into
                // "+", so a->"1 2", b->"x" becomes "a=1+2&b=x" (key order follows keySet).
                Bundle param = bundle.getBundle("parmas");
                if( param != null ) {
                    Set<String> keys = param.keySet();
                    StringBuilder sb = new StringBuilder();
                    for( String key : keys ) {
                        String value = param.getString(key);

                        sb.append(key);
                        sb.append("=");
                        sb.append(URLEncoder.encode(value, "UTF-8"));
                        sb.append("&");
                    }
                    if (sb.length() > 0) {
                        params = sb.substring(0, sb.length() - 1);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The market dialog ignores mbEnableLoadingBar. onPageFinished only hides the dialog
            // governed by that flag, so when the flag is false this one stays until an error
            // callback or the webview_loading_close action.
            showProgressWithWebMarket();
            JoypleLogger.d(TAG + "webMarket post Data : " + params);
            mJoypleWebView.postUrl(mUrl, params.getBytes());
            mJoypleWebView.addJavascriptInterface(new JoypleAndroidBridge(), "JoypleData");
        } else {
            mWebSettings.setSupportMultipleWindows(true);
            mJoypleWebView.addJavascriptInterface(new JoypleAndroidBridge(), "JoypleData");

            // Only the exact string "POST" (the enum constant's name) selects a POST. An empty or
            // any other value falls through to GET.
            String method = bundle.getString("joyple_webview_http_method", "");

            if(method.equals(HttpMethod.POST.name())) {
                StringBuilder sb = new StringBuilder();
                Bundle parameter = bundle.getBundle("joyple_webview_parameter");
                if( parameter != null ) {
                    Set<String> keys = parameter.keySet();
                    for( String key : keys ) {
                        String value = parameter.getString(key);

                        sb.append(key);
                        sb.append("=");
                        // Uri.encode encodes a space as "%20", so a->"1 2" gives "a=1%202", unlike
                        // the "+" from URLEncoder in the market branch.
                        sb.append(Uri.encode(value));
                        sb.append("&");
                    }
                }

                String postParams = sb.toString();
                // Drops the trailing "&". The body stays empty when there is no parameter bundle.
                if (!postParams.isEmpty()) {
                    postParams = postParams.substring(0, postParams.length() - 1);
                }

                mJoypleWebView.postUrl(mUrl, postParams.getBytes());
            } else {
                Map<String, String> headers = new HashMap<String, String>();
                Bundle head = bundle.getBundle("joyple_webview_headers");
                if( head != null ) {
                    Set<String> keys = head.keySet();
                    for( String key : keys ) {
                        String value = head.getString(key);
                        // Header values are copied as-is into the map passed to loadUrl.
                        headers.put(key,value);
                    }
                }
                String targeturl = mUrl;

                StringBuilder sb = new StringBuilder();
                Bundle parameter = bundle.getBundle("joyple_webview_parameter");
                if( parameter != null ) {
                    // The query string is appended after a "?", so a URL "u" with k->"v w" becomes
                    // "u?k=v%20w". An empty bundle leaves only "?", which the substring removes,
                    // so the URL is unchanged.
                    sb.append("?");

                    Set<String> keys = parameter.keySet();
                    for( String key : keys ) {
                        String value = parameter.getString(key);

                        sb.append(key);
                        sb.append("=");
                        sb.append(Uri.encode(value));
                        sb.append("&");
                    }

                    targeturl = targeturl + sb.substring(0,sb.length() - 1);
                }
                mJoypleWebView.loadUrl(targeturl, headers);
            }
        }
    }

    /**
     * Returns false when the URL constructor rejects the string (an empty string, for example, has
     * no protocol) or when toURI rejects the syntax, such as an unescaped space.
     */
    public boolean isValidURL( String url ) {
        try {
            URL u = new URL(url); // this would check for the protocol
            u.toURI(); // does the extra checking required for validation of URI
            return true;
        } catch (MalformedURLException | URISyntaxException e) {
            return false;
        }
    }

    private JoypleWebClient.WebEventListener mWebEventListener = new JoypleWebClient.WebEventListener() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            JoypleLogger.d(TAG + "setWebViewClient onPageStarted() ");
            Log.d("onPageStarted URL : ",url);

            // Only the first load shows the dialog and starts the fallback timer.
            if(!mbViewOpened) {
                showProgress();
                startTimeTask();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            JoypleLogger.d(TAG + "setWebViewClient onPageFinished(), url : " + url);

            if(!mbViewOpened) {
                // The first finished page ends the loading state for the lifetime of the activity.
                hideProgress();
                stopTimeTask();
                mbViewOpened = true;
            }

            if (mJoypleWebView == null) {
                return;
            }

            // Back-button visibility is recomputed after each finished page from the history and
            // the current flag.
            mBtnBack.setVisibility(View.GONE);
            if(mJoypleWebView.canGoBack()&& mbEnableBackBtn) {
                mBtnBack.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            JoypleLogger.d(TAG + "onReceivedError, errorCode : %d, errorMsg : %s, url : %s", errorCode, description, failingUrl );

            // An error before the first finish also ends the loading state, and clears both kinds
            // of dialog.
            if(!mbViewOpened) {
                hideProgress();
                hideProgressWithWebMarket();
                stopTimeTask();
                mbViewOpened = true;
            }


            // Failing sub-resources are ignored. Only an exact match with the start URL shows the
            // not-found layout, so a redirected or differently written URL does not.
            if( !mUrl.equals(failingUrl) ) {
                return;
            }

            if (mJoypleWebView != null) {
                mJoypleWebView.setVisibility(View.GONE);
            }
            if (mLayoutNotFound != null) {
                mLayoutNotFound.setVisibility(View.VISIBLE);
            }
            if( mLayoutTop != null ) {
                mLayoutTop.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            /*
                    errorcode 발생시 여기로 들어오는데
                    Android 6.0 이상 -> onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
                    Android 6.0 이하 -> onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            */
            JoypleLogger.d(TAG + "onReceivedError2, errorCode : " + error.getErrorCode() + ", msg : " + error.getDescription());
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            JoypleLogger.d(TAG + "setWebViewClient onReceivedHttpError");
            if(!mbViewOpened) {
                hideProgress();
                hideProgressWithWebMarket();
                stopTimeTask();
                mbViewOpened = true;
            }

            // In APPLE mode, HTTP errors only end the loading state. Otherwise, only a 404 or 500
            // on the start URL shows the not-found layout; a 403, for example, leaves the server's
            // page visible.
            if(!mbAppleLogin) {
                String url = request.getUrl().toString();

                if(!mUrl.equals(url)) {
                    return;
                }
                JoypleLogger.d(TAG + "Webview Http Error : %d, url : %s", errorResponse.getStatusCode(), request.getUrl().toString());
                if (errorResponse.getStatusCode() == 404 || errorResponse.getStatusCode() == 500) {
                    if (mJoypleWebView != null) {
                        mJoypleWebView.setVisibility(View.GONE);
                    }
                    if (mLayoutNotFound != null) {
                        mLayoutNotFound.setVisibility(View.VISIBLE);
                    }
                    if( mLayoutTop != null ) {
                        mLayoutTop.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    // Countdown 5 second to hide loading page
    private void startTimeTask() {
        // Fallback that hides the dialog after 5000 ms even if the page never finishes. Once
        // mTimer has been set, later calls return here, because stopTimeTask does not reset the
        // field.
        if(!mbEnableLoadingBar) {
            return;
        }

        if(mTimer != null) {
            return;
        }

        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. hideProgress posts its view change to the UI thread.
                hideProgress();
            }

        };

        mTimer = new Timer();
        mTimer.schedule(task, 5 * 1000);
    }

    private void stopTimeTask() {
        // Timer.cancel drops the scheduled task, and calling it again has no effect.
        if(mTimer != null) {
            JoypleLogger.d(TAG + "stopTimeTask");
            mTimer.cancel();
        }
    }

    private void doWebviewClose() {
        // Every close path ends here. Any result set earlier with setResult is delivered when the
        // activity finishes.
        if (mJoypleWebView != null) {
            mJoypleWebView.clearCache(true);
        }
        finish();
    }

    private void showProgress() {
        // Skips when the loading bar is off, when a dialog is already showing, or when the
        // activity is finishing.
        if(!mbEnableLoadingBar) {
            return;
        }

        if(mJoypleLoadingDialog != null && mJoypleLoadingDialog.isShowing()) {
            return;
        }

        if (!isFinishing() ) {
            mJoypleLoadingDialog = JoypleLoadingManager.GetInstance().createJoypleLoadingDialog(this, false);
            mJoypleLoadingDialog.show();
        }
    }

    private void showProgressWithWebMarket() {
        // Same as showProgress, but gated by mbWebMarket instead of the loading-bar flag.
        if(!mbWebMarket) {
            return;
        }

        if(mJoypleLoadingDialog != null && mJoypleLoadingDialog.isShowing()) {
            return;
        }

        if (!isFinishing() ) {
            mJoypleLoadingDialog = JoypleLoadingManager.GetInstance().createJoypleLoadingDialog(this, false);
            mJoypleLoadingDialog.show();
        }
    }

    private void hideProgress() {
        JoypleLogger.d(TAG + " hideProgress");
        // When there is no title, the plain top bar was held back during loading and is revealed
        // here. The change goes through runOnUiThread because the caller may be the timer thread.
        // Errors from dismiss are only logged.
        if (mJoypleLoadingDialog != null && mbEnableLoadingBar) {

            if(TextUtils.isEmpty(mTitle)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ( !isFinishing()) {
                            mLayoutTop.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            try {
                if ( mJoypleLoadingDialog.isShowing() ) {
                    mJoypleLoadingDialog.dismiss();
                }
            } catch ( Exception e ) {
                JoypleLogger.d(TAG + "dismiss error : " + e);
            }
        }
    }

    private void hideProgressWithWebMarket() {
        JoypleLogger.d(TAG + " hideProgress");
        // Same as hideProgress, but gated by mbWebMarket; it logs the same message.
        if (mJoypleLoadingDialog != null && mbWebMarket) {

            if(TextUtils.isEmpty(mTitle)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ( !isFinishing()) {
                            mLayoutTop.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            try {
                if ( mJoypleLoadingDialog.isShowing() ) {
                    mJoypleLoadingDialog.dismiss();
                }
            } catch ( Exception e ) {
                JoypleLogger.d(TAG + "dismiss error : " + e);
            }
        }
    }

    /**
     * Bridge methods are called from a WebView background thread, so each one hands its work to
     * mWebViewHandler.
     */
    private class JoypleAndroidBridge {

        @JavascriptInterface
        public void joypleResponse(String actionValue) {
            Log.d(TAG, "Android Bridge : " + actionValue);
            // Parses the page's string into action data, which actionRun handles on the main
            // thread.
            JoypleWebActionData actionData = new JoypleWebActionData(actionValue);
            actionRun(actionData);
        }

        @JavascriptInterface
        public void setMessage(final String str) {
            mWebViewHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null message closes without setting a result.
                    if(str == null) {
                        doWebviewClose();
                        return;
                    }

                    // Only two non-empty parts set a result, with the APPLE login type as the
                    // result code and the whole string as "Token". "abc:def" qualifies; "abc",
                    // "abc:" (split drops the trailing empty part) and "a:b:c" only close.
                    String[] appleResponse = str.split(":");
                    if(appleResponse.length == 2 && !TextUtils.isEmpty(appleResponse[0]) && !TextUtils.isEmpty(appleResponse[1])){
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("Token", str);
                        setResult(AuthType.APPLE.getLoginType(), returnIntent);
                    }
                    doWebviewClose();
                }
            });
        }
    }

    private void actionRun(JoypleWebActionData actionData) {
        mWebViewHandler.post(new Runnable() {
            @Override
            public void run() {
                // Actions with no type are ignored, and types not listed in the switch do nothing.
                if(actionData.getActionType() == null) {
                    return;
                }
                Intent intent;
                switch (actionData.getActionType()) {
                    case webview_close: // webview Close
                        doWebviewClose();
                        break;
                    case webview_loading_close: // loading webview Close
                        hideProgressWithWebMarket();
                        break;
                    case webview_button: // back / close button visibility
                        // optInt defaults to 1, so a missing key keeps the button enabled and only
                        // an explicit 1 counts as enabled. For example, back=0 hides the back
                        // button.
                        mbEnableBackBtn = (actionData.getParam().optInt("back",1) == 1);
                        mbEnableExitBtn = (actionData.getParam().optInt("close",1) == 1);
                        if(mbEnableBackBtn){
                            // Enabling back reveals the button only when there is history to go
                            // back to.
                            if(mJoypleWebView.canGoBack()) {
                                mBtnBack.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mBtnBack.setVisibility(View.GONE);
                        }

                        if(mbEnableExitBtn){
                            mBtnClose.setVisibility(View.VISIBLE);
                        } else {
                            mBtnClose.setVisibility(View.GONE);
                        }
                        break;
                    case change_auth_type: // Lc 계정 변경
                        // A missing auth_type defaults to -1, which the check below skips, so the
                        // stored login type is left unchanged.
                        int loginType = actionData.getParam().optInt("auth_type",-1);
                        if(loginType >= 0) {
                            JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), AuthType.valueOf(loginType));
                        }
                        break;
                    case pg_complete:   // PG 결제 성공 시
                        String paymentKey = actionData.getParam().optString("payment_key");
                        intent = new Intent();
                        intent.putExtra("success", true);
                        intent.putExtra("payment_key", paymentKey);
                        // Payment results use RESULT_FIRST_USER. The caller tells success from
                        // failure by the "success" extra.
                        setResult(FragmentActivity.RESULT_FIRST_USER, intent);

                        doWebviewClose();
                        break;
                    case pg_fail:   // PG 결제 실패 시
                        // A missing error_code reads as 0.
                        int errorCode = actionData.getParam().optInt("error_code");
                        String errorType = actionData.getParam().optString("error_type");
                        intent = new Intent();
                        intent.putExtra("success", false);
                        intent.putExtra("error_code", errorCode);
                        intent.putExtra("error_type", errorType);
                        setResult(FragmentActivity.RESULT_FIRST_USER, intent);

                        doWebviewClose();
                        break;
                    case cellPhone_verify:  // 실명 인증 성공 실패 여부 전달
                    case paycoUser_verify:
                    case paycoUser_withdraw:
                    case paycoUser_exchage_credit:
                        // These four actions share one result shape, and each closes the view only
                        // when its data asks for it.
                        intent = getResultIntent(actionData);
                        setResult(FragmentActivity.RESULT_FIRST_USER, intent);
                        if(actionData.isCloseWebView()) {
                            doWebviewClose();
                        }
                        break;
                }
            }
        });
    }

    private Intent getResultIntent(JoypleWebActionData actionData) {
        Intent intent = new Intent();
        // The error extras are added only on failure; a success carries just "success".
        intent.putExtra("success", actionData.isSuccess());

        if (!actionData.isSuccess()) {
            intent.putExtra("error_code", actionData.getErrorCode());
            intent.putExtra("error_type", actionData.getErrorMsg());
        }

        return intent;
    }
}
