/*
 * Hosts a web page for a subclass, wraps it in a loading dialog and top bars, and turns messages
 * the page sends through a JavaScript bridge into activity results. onCreate reads the launch
 * extras and sets the layout; the subclass then calls init, which reads the URL, title and button
 * flags, wires the WebView, its clients and the bridge, and starts the loading dialog with a
 * five-second timeout. Page events and bridge calls update shared state such as mbViewOpened,
 * mPaymentKey and the button switches. Apart from the early exit in onCreate, every close goes
 * through doWebviewClose after any result has been set.
 */
package com.galvano.platform.common.webview;

import android.app.Activity;
import android.content.Context;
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
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.webview.client.JoypleWebChromeClient;
import com.galvano.platform.common.webview.client.JoypleWebClient;
import com.galvano.platform.common.webview.iternal.JoypleWebActionData;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply onFirstPageFinished and call init once this class's onCreate has run; the
 * dialog, bars and result intents are all handled here.
 */
public abstract class WebViewBaseActivity extends FragmentActivity {


    public static String TAG = JoypleUtil.GetClassTagName(WebViewBaseActivity.class);

    protected WebSettings mWebSettings;
    protected WebView mWebView;
    /**
     * Launch extras read in onCreate; when the intent carried none, init keeps its defaults: empty
     * URL, loading bar on, both buttons on.
     */
    protected Bundle mWebViewInfo;

    private View mDecorView;
    private RelativeLayout mLayoutTop;
    private RelativeLayout mLayoutNotFound;
    private RelativeLayout mLayoutTopNavigation;

    private RelativeLayout mBtnBack;
    private RelativeLayout mBtnClose;
    private RelativeLayout mBtnNavigationClose;
    private TextView mTxtTitle;
    private View.OnClickListener mClickListener;
    private JoypleLoadingManager.JoypleLoadingDialog mLoadingDialog;

    /**
     * Created at most once by startTimeTask; stopTimeTask cancels it but leaves the reference set,
     * so the timeout is never re-armed for this instance.
     */
    private Timer mTimer;
    private String mTitle;
    /**
     * Set by the send_data bridge action; when non-empty, a close by button or back key returns it
     * with RESULT_CANCELED.
     */
    private String mPaymentKey;
    /**
     * System UI flags captured in onCreate and reapplied each time the window regains focus.
     */
    private int mUiOption;
    /**
     * Becomes true on the first finished page or on the first load error before it, so
     * onFirstPageFinished runs at most once and the early error handling runs only once.
     */
    private boolean mbViewOpened = false;
    protected boolean mbEnableLoadingBar;

    protected String mUrl = "";
    /**
     * When true, HTTP errors on the launch URL end the loading state but do not swap in the
     * not-found screen.
     */
    boolean mbAppleLogin = false;

    /**
     * Created with the activity on the main thread, so runnables posted from bridge calls, which
     * arrive on a WebView thread, touch views on the main thread.
     */
    protected Handler mWebViewHandler = new Handler();

    // 뒤로가기 버튼 설정
    boolean mbEnableBackBtn = true;
    // 나가기 버튼 설정
    boolean mbEnableExitBtn = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the main context the activity finishes before any layout is set, so no result is
        // set.
        Context context = JoypleGameInfoManager.GetInstance().getMainContext();
        if (context == null) {
            Log.d(TAG, "Galvano.getStaticContext() is null");
            finish();
            return;
        }

        //상단 네비게이션 바 Hide 하기
        mDecorView = getWindow().getDecorView();
        mUiOption = getWindow().getDecorView().getSystemUiVisibility();
        JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption);

        setContentView(JR.layout("joyple_notice_webview"));
        // init reads these extras and the views of this layout, so it can only run after this
        // method.
        this.mWebViewInfo = getIntent().getExtras();
        // On API 26 the orientation follows the sensor; every other level uses the orientation
        // from the shared game info instance.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(JoypleGameInfoManager.GetInstance().getWebviewOrientation().getAndroidScreenValue());
        }
    }

    /**
     * Order matters: flags are read first because initViewSetting uses the title and loading flag
     * to pick which bar shows, and showProgress and startTimeTask both return early when the
     * loading bar is off.
     */
    protected void init() {
        this.mbEnableLoadingBar = true;
        if (this.mWebViewInfo != null) {
            this.mUrl = this.mWebViewInfo.getString("joyple_webview_url", "");
            this.mTitle = this.mWebViewInfo.getString("joyple_webview_title", "");
            // With extras present, a missing key turns the loading bar off; only a null extras
            // bundle keeps the true set above.
            this.mbEnableLoadingBar = this.mWebViewInfo.getBoolean("joyple_webview_enable_loading_bar", false);
            this.mbAppleLogin = this.mWebViewInfo.getBoolean("joyple_webview_apple_login", false);
            JoypleLogger.d(TAG + "isAppleLogin : " + this.mbAppleLogin);

            this.mbEnableBackBtn = this.mWebViewInfo.getBoolean("joyple_webview_enable_back_buttion", true);
            this.mbEnableExitBtn = this.mWebViewInfo.getBoolean("joyple_webview_enable_exit_buttion", true);
        }

        initViewSetting();
        initListener();
        showProgress();
        startTimeTask();
    }

    /**
     * Bars and buttons start hidden and are then shown by flag; the WebView gets its settings,
     * clients and bridge here, and an unparsable URL swaps in the not-found screen at once.
     */
    private void initViewSetting() {
        this.mLayoutTopNavigation = findViewById(JR.id("joyple_webview_topbar_navigation_layout"));
        this.mLayoutTop = findViewById(JR.id("joyple_webview_topbar_layout"));
        this.mLayoutNotFound = findViewById(JR.id("joyple_webview_not_found"));
        this.mTxtTitle = findViewById(JR.id("joyple_webview_topbar_navigation_title"));
        this.mBtnNavigationClose = findViewById(JR.id("joyple_webview_topbar_navigation_close_btn"));
        this.mBtnBack = findViewById(JR.id("webview_back_iv"));
        this.mBtnClose = findViewById(JR.id("webview_close_iv"));

        this.mWebView = findViewById(JR.id("joyple_webview_content"));
        this.mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        this.mLayoutTop.setVisibility(View.GONE);
        this.mBtnBack.setVisibility(View.GONE);
        this.mBtnClose.setVisibility(View.GONE);

        // With no title, the top bar shows now only when no loading bar will run; otherwise
        // hideProgress shows it when loading ends. A title shows the navigation bar, which has its
        // own close button.
        if (TextUtils.isEmpty(mTitle) == true) {
            this.mLayoutTopNavigation.setVisibility(View.GONE);
            if(mbEnableLoadingBar == false) {
                this.mLayoutTop.setVisibility(View.VISIBLE);
            }
        } else {
            this.mLayoutTopNavigation.setVisibility(View.VISIBLE);
            this.mTxtTitle.setText(mTitle);
        }

        // Back stays hidden here; onPageFinished shows it once there is history to go back to.
        if(mbEnableExitBtn) {
            this.mBtnClose.setVisibility(View.VISIBLE);
        }

        this.mWebSettings = this.mWebView.getSettings();

        // 웹페이지 자바스크립트 허용 여부
        this.mWebSettings.setJavaScriptEnabled(true);
        // 해당 옵션을 비활성화하면 웹페이지 확대/축소 사용할 수 없게 됨
        this.mWebSettings.setSupportZoom(false);
        // 자바스크립트 새창 띄우기(멀티뷰) 허용 여부
        this.mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 로컬 스토리지(localStorage) 사용 여부
        this.mWebSettings.setDomStorageEnabled(true);
        //기기의 파일 시스템으로부터 브라우저 내에서 접속하고자 하는 파일을 지정하여 선택하게 해주는 기능을 허용 또는 금지하는 것
        this.mWebSettings.setAllowFileAccess(true);
        // 웹뷰에서 http 와 https 같이 열람 가능 (https 페이지 내 http 스크립트는 차단)
        this.mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // The client reports page events to mWebEventListener below.
        this.mWebView.setWebViewClient(new JoypleWebClient(this, this.mWebEventListener));

        this.mWebView.setWebChromeClient(new JoypleWebChromeClient(this, this.mWebView));

        //web ↔ 안드로이드 연동 등록
        this.mWebView.addJavascriptInterface(new JoypleAndroidBridge(), "JoypleData");

        // URL이 유효하지 않으면 웹뷰 대신 Not Found 화면 표시
        if (isValidURL(this.mUrl) == false) {
            Log.d(TAG, "url empty or not valid!!");
            if (this.mWebView != null) {
                this.mWebView.setVisibility(View.GONE);
            }
            if (this.mLayoutNotFound != null) {
                this.mLayoutNotFound.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The on-screen back button walks the WebView history, while the hardware back key closes the
     * whole activity.
     */
    private void initListener() {
        this.mClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == WebViewBaseActivity.this.mBtnBack.getId()) {
                    mWebView.goBack();
                } else if (v.getId() == WebViewBaseActivity.this.mBtnClose.getId() || v.getId() == WebViewBaseActivity.this.mBtnNavigationClose.getId()) {
                    if(mWebView != null) {
                        mWebView.stopLoading();
                    }

                    //결제 진행 중에 나갈 경우 payment_key를 담아 취소 결과로 전달
                    if(TextUtils.isEmpty(mPaymentKey) == false) {
                        Intent intent = new Intent();
                        intent.putExtra("payment_key", mPaymentKey);
                        // Without a payment key no result is set here, so the caller gets whatever
                        // result an earlier action set, or the default RESULT_CANCELED if none
                        // was.
                        setResult(Activity.RESULT_CANCELED, intent);
                    }
                    doWebviewClose();
                }
            }
        };

        this.mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP closes, so one press closes once; ACTION_DOWN and other keys
                // return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mWebView != null) {
                        mWebView.stopLoading();
                    }

                    //결제 진행 중에 나갈 경우 payment_key를 담아 취소 결과로 전달
                    if(TextUtils.isEmpty(mPaymentKey) == false) {
                        Intent intent = new Intent();
                        intent.putExtra("payment_key", mPaymentKey);
                        setResult(Activity.RESULT_CANCELED, intent);
                    }
                    doWebviewClose();
                    return true;
                }
                return false;
            }

        });

        this.mBtnClose.setOnClickListener(this.mClickListener);
        this.mBtnBack.setOnClickListener(this.mClickListener);
        this.mBtnNavigationClose.setOnClickListener(this.mClickListener);
    }

    /**
     * Both parses must succeed: new URL rejects a missing or unknown protocol, such as the empty
     * default URL, and toURI rejects characters a URI forbids, so a URL with a space in its path
     * passes the first and fails the second.
     */
    private boolean isValidURL(String url) {
        boolean result = true;

        try {
            URL u = new URL(url);
            u.toURI();
        } catch (MalformedURLException e) {
            result = false;
        } catch (URISyntaxException e) {
            result = false;
        }

        return result;
    }

    protected JoypleWebClient.WebEventListener mWebEventListener = new JoypleWebClient.WebEventListener() {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            JoypleLogger.d(WebViewBaseActivity.TAG + "setWebViewClient onPageStarted() ");
            Log.d("onPageStarted URL : ", url);
        }

        public void onPageFinished(WebView view, String url) {
            JoypleLogger.d(WebViewBaseActivity.TAG + "setWebViewClient onPageFinished(), url : " + url);

            // onFirstPageFinished is skipped entirely if a load error already set mbViewOpened.
            if (!WebViewBaseActivity.this.mbViewOpened) {
                WebViewBaseActivity.this.mbViewOpened = true;
                WebViewBaseActivity.this.onFirstPageFinished();
            }

            if (WebViewBaseActivity.this.mWebView == null) {
                return;
            }

            // Reset then re-shown so the back button follows history after each page: hidden on
            // the first page, visible on the second unless back was disabled.
            WebViewBaseActivity.this.mBtnBack.setVisibility(View.GONE);
            if (WebViewBaseActivity.this.mWebView.canGoBack() && mbEnableBackBtn) {
                WebViewBaseActivity.this.mBtnBack.setVisibility(View.VISIBLE);
            }
        }

        // This overload only logs; it changes no view or flag.
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            JoypleLogger.d(WebViewBaseActivity.TAG + "onReceivedError2, errorCode : " + rerr.getErrorCode() + ", msg : " + rerr.getDescription());
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            JoypleLogger.d(WebViewBaseActivity.TAG + "onReceivedError, errorCode : %d, errorMsg : %s, url : %s", errorCode, description, failingUrl);

            // 첫 페이지가 열리기 전에 오류가 나면 로딩 종료
            if (!mbViewOpened) {
                hideProgress();
                stopTimeTask();
                mbViewOpened = true;
            }

            // Only an exact string match with the launch URL replaces the page, so errors from
            // sub-resources, redirect targets or a URL differing only by a trailing slash leave
            // the WebView shown.
            if (!mUrl.equals(failingUrl)) {
                return;
            }

            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
            }

            if (mLayoutNotFound != null) {
                mLayoutNotFound.setVisibility(View.VISIBLE);
            }

            if (mLayoutTop != null) {
                mLayoutTop.setVisibility(View.VISIBLE);
            }
        }

        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            JoypleLogger.d(WebViewBaseActivity.TAG + "setWebViewClient onReceivedHttpError, statusCode : %d , reasonPhrase : %s", new Object[]{errorResponse.getStatusCode(), errorResponse.getReasonPhrase()});

            if (!mbViewOpened) {
                hideProgress();
                stopTimeTask();
                mbViewOpened = true;
            }

            // With mbAppleLogin set, HTTP errors change nothing beyond ending the loading state.
            if (!mbAppleLogin) {
                Uri url = request.getUrl();
                if (!mUrl.equals(url.toString())) {
                    return;
                }

                JoypleLogger.d(WebViewBaseActivity.TAG + "Webview Http Error : %d, url : %s", errorResponse.getStatusCode(), request.getUrl().toString());

                // Only 404 and 500 show the not-found screen; a 403 or 503 on the launch URL keeps
                // the server's page visible.
                if (errorResponse.getStatusCode() == 404 || errorResponse.getStatusCode() == 500) {
                    if (mWebView != null) {
                        mWebView.setVisibility(View.GONE);
                    }

                    if (mLayoutNotFound != null) {
                        mLayoutNotFound.setVisibility(View.VISIBLE);
                    }

                    if (mLayoutTop != null) {
                        mLayoutTop.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    };

    /**
     * Arms a single five-second fallback that hides the loading dialog if no page event or bridge
     * action ends loading first.
     */
    private void startTimeTask() {
        if(mbEnableLoadingBar == false) {
            return;
        }

        if(this.mTimer != null) {
            return;
        }

        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread; hideProgress posts its view change to the UI
                // thread itself.
                WebViewBaseActivity.this.hideProgress();
            }
        };

        this.mTimer = new Timer();
        this.mTimer.schedule(tt, 5000);
    }

    public void stopTimeTask() {
        if (this.mTimer != null) {
            JoypleLogger.d(WebViewBaseActivity.TAG + "stopTimeTask");
            this.mTimer.cancel();
        }
    }

    /**
     * Shared exit for buttons, the back key, bridge actions and activity results; any setResult
     * has to happen before this, since finish delivers the result set at that moment.
     */
    private void doWebviewClose() {
        if (this.mWebView != null) {
            this.mWebView.clearCache(true);
        }
        hideProgress();
        stopTimeTask();
        finish();

    }

    /**
     * Called on the main thread when the first page finishes, before the back button check.
     */
    protected abstract void onFirstPageFinished();

    /**
     * A new dialog is created only when none is showing and the activity is not finishing, so
     * repeated calls do not stack dialogs.
     */
    public void showProgress() {
        if (mbEnableLoadingBar == false) {
            return;
        }

        if (this.mLoadingDialog == null || !this.mLoadingDialog.isShowing()) {
            if (!this.isFinishing()) {
                this.mLoadingDialog = JoypleLoadingManager.GetInstance().createJoypleLoadingDialog(this, false);
                this.mLoadingDialog.show();
            }
        }
    }

    /**
     * Does nothing until a dialog has been created, so with the loading bar off the top bar is
     * only ever set by initViewSetting.
     */
    public void hideProgress() {
        JoypleLogger.d(WebViewBaseActivity.TAG + "hideProgress");

        if (this.mLoadingDialog != null) {
            if (mbEnableLoadingBar == false)
                return;

            // runOnUiThread is needed because the timer task calls this method off the UI thread.
            if (TextUtils.isEmpty(mTitle) == true) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!isFinishing()) {
                            WebViewBaseActivity.this.mLayoutTop.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            // Dismiss errors are logged and swallowed so closing continues.
            try {
                if (this.mLoadingDialog.isShowing()) {
                    this.mLoadingDialog.dismiss();
                }
            } catch (Exception e) {
                JoypleLogger.d(WebViewBaseActivity.TAG + "dismiss error : " + e);
            }

        }
    }

    private class JoypleAndroidBridge {
        private JoypleAndroidBridge() {
        }

        @JavascriptInterface
        public void joypleResponse(String message) {
            Log.d(WebViewBaseActivity.TAG, "Android Bridge : " + message);
            WebViewBaseActivity.this.actionRun(new JoypleWebActionData(message));
        }

        @JavascriptInterface
        public void setMessage(String appleTokenValue) {
            WebViewBaseActivity.this.mWebViewHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null == appleTokenValue) {
                        //Bridge통신의 메세지가 정보가 담기지 않고 웹뷰 닫기 명령이 왔을 경우 웹뷰만 닫음
                        WebViewBaseActivity.this.doWebviewClose();

                    } else {
                        String tmpToken[] = appleTokenValue.split(":");
                        if (tmpToken.length == 2 && !TextUtils.isEmpty(tmpToken[0]) && !TextUtils.isEmpty(tmpToken[1])) {
                            Intent intent = new Intent();
                            intent.putExtra("Token", appleTokenValue);
                            WebViewBaseActivity.this.setResult(AuthType.APPLE.getLoginType(), intent);
                        }
                        WebViewBaseActivity.this.doWebviewClose();
                    }
                }
            });

        }
    }

    /**
     * Every action runs on the main thread; a null action type or one with no case here does
     * nothing.
     */
    private void actionRun(JoypleWebActionData data) {
        mWebViewHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == data.getActionType()) {
                    return;
                }

                switch (data.getActionType()) {
                    case webview_close:
                        WebViewBaseActivity.this.doWebviewClose();
                        break;
                    case webview_loading_close:
                        hideProgress();
                        stopTimeTask();
                        break;
                    case webview_button: //웹뷰 버튼 수정용
                        // Missing keys count as 1, so {"back":0} hides back and keeps close;
                        // enabling back shows it only if history exists, otherwise onPageFinished
                        // shows it later.
                        mbEnableBackBtn = data.getParam().optInt("back", 1) == 1;
                        mbEnableExitBtn = data.getParam().optInt("close", 1) == 1;
                        if (mbEnableBackBtn) {
                            if (mWebView.canGoBack()) {
                                mBtnBack.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mBtnBack.setVisibility(View.GONE);
                        }

                        if (mbEnableExitBtn) {
                            mBtnClose.setVisibility(View.VISIBLE);
                        } else {
                            mBtnClose.setVisibility(View.GONE);
                        }
                        break;

                    //로그인 시도 타입 변경 시 저장
                    case change_auth_type:
                        // Negative values, including the -1 used when the key is missing, leave
                        // the stored login type unchanged.
                        int type = data.getParam().optInt("auth_type", -1);
                        if (type >= 0) {
                            JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), AuthType.valueOf(type));
                        }break;

                    //PG사 결제 진행 시 결과값을 받아 전달
                    case pg_complete:
                        // Success and failure both return RESULT_FIRST_USER; the success extra
                        // tells them apart.
                        String key = data.getParam().optString("payment_key");
                        Intent intent = new Intent();
                        intent.putExtra("success", true);
                        intent.putExtra("payment_key", key);
                        WebViewBaseActivity.this.setResult(Activity.RESULT_FIRST_USER, intent);
                        WebViewBaseActivity.this.doWebviewClose();
                        break;

                    case pg_fail:
                        int error_code = data.getParam().optInt("error_code");
                        String error_type = data.getParam().optString("error_type");
                        Intent failIntent = new Intent();
                        failIntent.putExtra("success", false);
                        failIntent.putExtra("error_code", error_code);
                        failIntent.putExtra("error_type", error_type);
                        WebViewBaseActivity.this.setResult(Activity.RESULT_FIRST_USER, failIntent);
                        WebViewBaseActivity.this.doWebviewClose();
                        break;

                    //paymentKey값 전달
                    case send_data:
                        // Only stored here; it is returned later with RESULT_CANCELED if the user
                        // closes by button or back key.
                        mPaymentKey = data.getParam().optString("payment_key");
                        break;

                    case cellPhone_verify:
                    case paycoUser_verify:
                    case paycoUser_withdraw:
                    case paycoUser_exchage_credit:
                        // These actions share one result shape from getResultIntent and close only
                        // when the action data asks to.
                        Intent result_data = getResultIntent(data);
                        WebViewBaseActivity.this.setResult(Activity.RESULT_FIRST_USER, result_data);
                        if (data.isCloseWebView()) {
                            doWebviewClose();
                        }
                        break;

                    default:
                        break;
                }

            }
        });

    }

    /**
     * Error extras are added only on failure; a success intent carries the success flag alone.
     */
    private Intent getResultIntent(JoypleWebActionData data) {
        Intent intent = new Intent();
        intent.putExtra("success", data.isSuccess());
        if (!data.isSuccess()) {
            intent.putExtra("error_code", data.getErrorCode());
            intent.putExtra("error_type", data.getErrorMsg());
        }
        return intent;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplies the bar hiding each time focus returns, using the flags captured in onCreate.
        if (hasFocus)
            JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results the helper handles stop here; others are only logged unless the request code
        // matches the check below.
        if (!ActivityResultHelper.handleOnActivityResult(requestCode, resultCode, data)) {
            JoypleLogger.d(WebViewBaseActivity.TAG + "requestCode : " + requestCode);

            //resultCode와 관계없이 웹뷰 닫기
            if (requestCode == 15019) {
                doWebviewClose();
            }
        }
    }

    protected void onResume() {
        super.onResume();
        if (this.mWebView != null) {
            this.mWebView.onResume();
            this.mWebView.resumeTimers();
        }
    }

    /**
     * pauseTimers pauses JavaScript timers for every WebView in the process, not only this one,
     * and onResume undoes it.
     */
    protected void onPause() {
        super.onPause();
        if (this.mWebView != null) {
            this.mWebView.onPause();
            this.mWebView.pauseTimers();
        }
    }

    protected void onDestroy() {
        JoypleLogger.d(WebViewBaseActivity.TAG + " destroyWebView");
        if (this.mWebView != null) {
            // Timers are resumed first so the process-wide pause from onPause is not left in place
            // after this WebView is gone.
            this.mWebView.resumeTimers();
            this.mWebView.removeAllViews();
            this.mWebView.clearHistory();
            this.mWebView.clearCache(true);
            this.mWebView.destroyDrawingCache();
            // Nulling the field makes later client callbacks and close calls skip their WebView
            // steps.
            this.mWebView = null;
        }

        if (this.mLoadingDialog != null && this.mLoadingDialog.isShowing()) {
            JoypleLogger.d(WebViewBaseActivity.TAG + "Dialog destroy");
            this.mLoadingDialog.dismiss();
            this.mLoadingDialog = null;
        }

        stopTimeTask();

        // CookieManager is shared by the whole app, so this clears every WebView cookie, not just
        // this page's, and the next opening starts without stored sessions.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                Log.d("onReceiveValue", value.toString());
            }
        });
        // flush writes the cleared cookie state to storage right away.
        CookieManager.getInstance().flush();

        super.onDestroy();
    }

}
