package com.galvano.platform.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.CodecUtils;
import com.galvano.platform.common.utils.JoypleUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 고객지원(헬프데스크) 웹 페이지. 시작한 쪽이 넣은 extra(client_secret, 암호화된 uid, lan, mcc, nickname, server,
 * user_fields)를 POST 로 보내 연다. 닫히면 RESULT_OK.
 */
public class JoypleCustomerServiceActivity extends Activity {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleCustomerServiceActivity.class);
    private static final String HELPDESK_PATH = "/helpdesk";
    private static final String[] PARAMETER_KEYS = {"client_secret", "uid", "lan", "mcc", "nickname", "server", "user_fields"};

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(JoypleGameInfoManager.GetInstance().getHelpdeskWebviewOrientation().getAndroidScreenValue());

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);

        String url = JoypleServer.getInstance().getCommonServerUrl() + HELPDESK_PATH;
        String postData = getPostData(getIntent().getExtras());
        JoypleLogger.d(TAG + "helpdesk url : %s, params : %s", url, postData);
        mWebView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    private static String getPostData(Bundle extras) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (String key : PARAMETER_KEYS) {
            String value = extras == null ? null : extras.getString(key);
            params.put(key, value == null ? "" : value);
        }
        try {
            return CodecUtils.EncodeURLParameters(params);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
