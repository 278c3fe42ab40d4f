/*
 * Acts as the single entry point game code calls for the SDK's shared services. initialize sets up
 * the logging, game info, lifecycle, device, language and loading managers. The two
 * requestJoypleServiceUrl overloads run the server lookup, and most other methods forward to the
 * manager singleton that owns the feature. Results come back through an IJoypleResultCallback,
 * sometimes after an extra step such as saving the policy agreement flag or fetching crypto info.
 * Game settings are read from JoypleGameInfoManager and server URLs from JoypleServer; this class
 * holds no state of its own.
 */
package com.galvano.platform.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.notice.JoypleNoticeInfos;
import com.galvano.platform.common.notice.JoypleNoticeManager;
import com.galvano.platform.common.notice.maintenance.MaintenanceInfo;
import com.galvano.platform.common.notice.maintenance.MaintenanceManager;
import com.galvano.platform.common.policy.JoypleCheckUserPolicyResult;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.common.utils.ApplicationUtils;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.EmulatorDetector;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.common.webview.JoypleWebViewManager;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleCommonService {
    /**
     * Prefix for log lines and for response-handler names; several calls join it directly to a
     * method name with no separator.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleCommonService.class);

    /**
     * Returns the instance held by CommonImplHolder. The holder class is only initialized on first
     * access, so the instance is created once, even when the first calls run concurrently, by JVM
     * class-initialization rules.
     */
    public static JoypleCommonService GetInstance() {
        return CommonImplHolder.INSTANCE;
    }

    /**
     * The order is fixed: log level and log collection first, then game info (secret, game code,
     * market), lifecycle tracking, device utilities, language data and the loading UI. The key
     * hash of the activity is logged at the end.
     */
    public void initialize(Activity activity, String clientSecret, int gameCode, Market market, LogLevel logLevel) {
        Log.i(TAG, "JOYPLE AOS SDK VERSION : 2.50.0, LogLevel :" + logLevel);

        // An empty secret throws before any manager is touched, so a rejected call leaves every
        // manager below uninitialized.
        if (ObjectUtils.isEmpty(clientSecret)) {
            throw new JoypleRuntimeException("Joyple Init Error! Confirm Galvano SDK client secret.");
        }

        JoypleLogger.SetLogLevel(activity, logLevel);

        JoypleLogManager.GetInstance().initialize(activity);

        JoypleGameInfoManager.GetInstance().initialize(activity, clientSecret, gameCode, market);
        JoypleLifeCycleManager.getInstance().init(activity);
        DeviceUtilsManager.GetInstance().initialize(activity);

        LanguageDataAdapter.GetInstance().initialize();

        JoypleLoadingManager.GetInstance().initialize(activity);

        JoypleLogger.i(TAG + "Joyple instance has been initialized, LogLevel:%s, hashkey:%s", logLevel, ApplicationUtils.getKeyHash(activity));
    }

    public void setLogLevel(Context context, LogLevel logLevel) {
        JoypleLogger.SetLogLevel(context, logLevel);
    }

    public void setAuthProviders(@NonNull IIdpAuthInfo... infoModulesConfigList) {
        JoypleGameInfoManager.GetInstance().registerAuthProviders(infoModulesConfigList);
    }

    /**
     * Wraps the caller's callback so that each status change arrives as a success JoypleResult;
     * this path never delivers a failure.
     */
    public void setNativeEventReceiver(@NonNull IJoypleResultCallback<JoypleStatusManager.Status> callback) {
        JoypleStatusManager.GetInstance().addStatusCallback(new JoypleStatusManager.IStatusCallback() {
            @Override
            public void notityStatus(JoypleStatusManager.Status status) {
                callback.onResult(JoypleResult.GetSuccessResult(status));
            }
        });
    }

    /**
     * Looks up servers by branch URL. On success it marks init as not improved, requests crypto
     * info with no callback, sets the country code, and passes the server JSON through unchanged.
     * On failure it forwards the result without any of these steps.
     */
    public void requestJoypleServiceUrl(String branch_url, @NonNull IJoypleResultCallback<JSONObject> callback) {
        // An empty URL fails at once with code -500, the same value as
        // JoypleErrorCode.CLIENT_ON_ERROR, and no network call is made.
        if (ObjectUtils.isEmpty(branch_url)) {
            callback.onResult(JoypleResult.GetFailResult(-500, "BRANCH_URL_NULL"));
            return;
        }

        JoypleServerService.RequestGlobalServerInfo(branch_url, new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(result);
                    return;
                }

                // The improved-init flag is false on this path; the Server overload sets it true
                // and requests key info instead of crypto info.
                JoypleGameInfoManager.GetInstance().setImprovedInit(false);
                JoypleGameInfoManager.GetInstance().requestCrytInfo(null);
                JoypleGameInfoManager.GetInstance().settingCountryCode();
                callback.onResult(result);
            }
        });
    }

    /**
     * Asks the server for only the "domain" and "sdk" sections. The "sdk" object is handed to
     * requestKeyInfo, and the caller receives only the "domain" object. For example, a response
     * {"domain":{...},"sdk":{...}} gives the callback just the inner domain object.
     */
    public void requestJoypleServiceUrl(@NonNull Server branchType, @NonNull IJoypleResultCallback<JSONObject> callback) {
        if (ObjectUtils.isEmpty(branchType)) {
            callback.onResult(JoypleResult.GetFailResult(-500, "BRANCH_TYPE_NULL"));
            return;
        }

        JoypleServerService.RequestGlobalServerInfo(branchType, "domain,sdk", (JoypleResult<JSONObject> result) -> {
            if (!result.isSuccess()) {
                callback.onResult(result);
                return;
            }

            try {
                JoypleGameInfoManager.GetInstance().setImprovedInit(true);
                // A missing "sdk" or "domain" key throws JSONException and is reported as
                // JSON_PARSER_ERROR (-611). If only "domain" is missing, the improved flag is
                // already set and key info already requested when the failure is reported.
                JoypleGameInfoManager.GetInstance().requestKeyInfo(result.getContent().getJSONObject("sdk"));
                JoypleGameInfoManager.GetInstance().settingCountryCode();
                callback.onResult(JoypleResult.GetSuccessResult(result.getContent().getJSONObject("domain")));
            } catch (JSONException e) {
                callback.onResult(JoypleResult.GetFailResult(JoypleErrorCode.JSON_PARSER_ERROR, "JOYPLE_SERVER_JSON_PARSE_ERROR"));
                e.printStackTrace();
            }

        });
    }

    /**
     * The URL getters read straight from JoypleServer and make no network request.
     */
    public String getAccountServiceURL() {
        return JoypleServer.getInstance().getAccountServerUrl();
    }

    public String getConentsServiceURL() {
        return JoypleServer.getInstance().getContentServerUrl();
    }

    public String getBillingServiceURL() {
        return JoypleServer.getInstance().getBillServerUrl();
    }

    public String getSystemServiceURL() {
        return JoypleServer.getInstance().getCommonServerUrl();
    }

    public String getMessageServiceURL() {
        return JoypleServer.getInstance().getPushServerUrl();
    }

    public String getIAAServiceURL() {
        return JoypleServer.getInstance().getIAAServerUrl();
    }

    public void requestMaintenanceInfo(@NonNull IJoypleResultCallback<MaintenanceInfo> callback) {
        MaintenanceManager.GetInstance().requestMaintenanceInfo(callback);
    }

    public MaintenanceInfo getMaintenanceInfo() {
        return MaintenanceManager.GetInstance().getMaintenanceInfo();
    }

    public void showMaintenanceInfoByUi(@NonNull Activity activity, @NonNull IJoypleResultCallback<Void> callback) {
        MaintenanceManager.GetInstance().showMaintenanceInfoDialog(activity, callback);
    }

    public void setIgnoreEura(boolean ignoreEula) {
        JoypleGameInfoManager.GetInstance().setIgnoreEula(ignoreEula);
    }

    public void requestPolicyInfo(@NonNull Activity activity, @NonNull IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        JoyplePolicyManager.GetInstance().requestPopUpPolicyInfo(activity, callback);
    }

    public void showPolicyUI(@NonNull Activity activity, @NonNull IJoypleResultCallback<List<JoypleUserPolicyInfo>> callback) {
        JoyplePolicyManager.GetInstance().showPolicyUI(activity, callback);
    }

    /**
     * On success, saves whether the required policies are agreed before the caller sees the
     * result. A failure skips the save and is forwarded unchanged.
     */
    public void checkUserPolicy(@NonNull Activity activity, @NonNull IJoypleResultCallback<JoypleCheckUserPolicyResult> callback) {
        JoyplePolicyManager.GetInstance().checkUserPolicy(activity, result -> {
            if (result.isSuccess()) {
                JoypleSharedPreferenceManager.setAgreementStatus(activity, result.getContent().isAgreedRequirePolicy());
            }

            callback.onResult(result);
        });
    }

    public void updateUserPolicy(@NonNull Activity activity, @NonNull List<JoypleUserPolicyInfo> policies, @NonNull IJoypleResultCallback<Void> callback) {
        JoyplePolicyManager.GetInstance().updateUserPolicy(activity, policies, callback);
    }

    public void checkExistGoogleUser(IJoypleResultCallback<Boolean> callback) {
        JoypleServerService.requestExistGoogleUser(callback);
    }

    public void requestNoticeInfos(@NonNull Activity activity, @NonNull IJoypleResultCallback<JoypleNoticeInfos> callback) {
        JoypleNoticeManager.GetInstance().RequestNoticeInfos(activity, callback);
    }

    public void requestNoticeInfosWithUserData(@NonNull Activity activity, int noticeType, int nationCode, @NonNull IJoypleResultCallback<JoypleNoticeInfos> callback) {
        JoypleNoticeManager.GetInstance().RequestNoticeInfosWithUserData(activity, noticeType, nationCode, callback);
    }

    /**
     * The fourth argument to showWebView is always an empty string here.
     */
    public void showWebview(@NonNull Activity activity, boolean shouldCache, @NonNull String url, @NonNull IJoypleResultCallback<Void> callback) {
        JoypleWebViewManager.GetInstance().showWebView(activity, shouldCache, url, "", callback);
    }

    /**
     * Sends a GET to a fixed country-code endpoint with the mcc parameter and returns the "code"
     * field of the response. The callback may be null, in which case the result is dropped.
     */
    public void requestCountryCode(String mcc, IJoypleResultCallback<String> callback) {
        String url = "https://gbranch.example/code/country";
        JoypleHttpRequest jhr = new JoypleHttpRequest.Builder(url)
                .method(HttpMethod.GET)
                .addParameter("mcc", mcc)
                .build();
        ServerResponseHandler responseHandler = new ServerResponseHandler(TAG + "requestIpToNation", result -> {
            if (!result.isSuccess()) {
                if (callback != null) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                }
                return;
            }
            // optString returns an empty string when "code" is absent, so a successful result can
            // carry an empty country code.
            String nationCode = result.getContent().optString("code");

            if (callback != null) {
                callback.onResult(JoypleResult.GetSuccessResult(nationCode));
            }
        });

        JoypleHttpCall.call(jhr, responseHandler);
    }

    public void setJoypleLanguage(String language) {
        JoypleGameInfoManager.GetInstance().setJoypleLanguage(language);
    }

    public String getJoypleLanguage() {
        return JoypleGameInfoManager.GetInstance().getJoypleLanguage();
    }

    public void setVTCEnabled(boolean enable) {
        JoypleGameInfoManager.GetInstance().setVTCEnabled(enable);
    }

    public boolean getVTCEnabled() {
        return JoypleGameInfoManager.GetInstance().getVTCEnabled();
    }

    public String getClientSecret() {
        return JoypleGameInfoManager.GetInstance().getClientSecret();
    }

    public int getGameCode() {
        return JoypleGameInfoManager.GetInstance().getGameCode();
    }

    public Market getMarket() {
        return JoypleGameInfoManager.GetInstance().getMarket();
    }

    public void setOneStoreIapReleaseMode(boolean isRelease) {
        JoypleGameInfoManager.GetInstance().setOneStoreIapRelease(isRelease);
    }

    public boolean isOneStoreIapReleaseMode() {
        return JoypleGameInfoManager.GetInstance().isOneStoreIapRelease();
    }

    public void setGalaxyStoreIapReleaseMode(boolean isRelease) {
        JoypleGameInfoManager.GetInstance().setGalaxyStoreIapRelease(isRelease);
    }

    public void setChinaBuild(boolean isChinaBuild) {
        JoypleGameInfoManager.GetInstance().setChinaBuild(isChinaBuild);
    }

    public boolean isChinaBuild() {
        return JoypleGameInfoManager.GetInstance().isChinaBuild();
    }

    public void setUseChineseRealNameDuplicate(boolean isUseChineseRealNameDuplicate) {
        JoypleGameInfoManager.GetInstance().setUseChineseRealNameDuplicate(isUseChineseRealNameDuplicate);
    }

    public void setActiveGuestTypeInLoginUI(boolean isSet) {
        JoypleGameInfoManager.GetInstance().setActiveGuestTypeInLoginUI(isSet);
    }

    public String getDeviceMcc(@NonNull Context context) {
        return DeviceUtilsManager.getMcc(context);
    }

    public String getDeviceLanguage(@NonNull Context context) {
        return DeviceUtilsManager.getDeviceLanguage(context);
    }

    public String getDeviceId(@NonNull Context context) {
        return DeviceUtilsManager.getJoypleDeviceId(context);
    }

    /**
     * Returns a static field of DeviceUtilsManager, so no Context is needed, unlike the other
     * device getters.
     */
    public String getDeviceModel() {
        return DeviceUtilsManager.DEVICE_MODEL;
    }

    /**
     * Wraps a plain-text ACTION_SEND intent in a chooser with an empty title and launches it
     * through JoypleProxyActivity. The callback is called only from onActivityResult.
     */
    public void showShareUI(@NonNull Activity activity, String content, IJoypleResultCallback<Void> callback) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.setType("text/plain");

        Intent targetShareIntent = Intent.createChooser(shareIntent, "");

        JoypleProxyActivity.RunJoypleActivity(activity, targetShareIntent, new JoypleProxyActivity.JoypleActivityListener() {
            @Override
            public void onCreate(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // resultCode and data are ignored, so dismissing the chooser is also reported as
                // success.
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
            }
        });
    }

    /**
     * Uses the text as its own clip label and reports success synchronously on the calling thread.
     */
    public void CopyText(@NonNull Activity activity, String text, IJoypleResultCallback<Void> callback) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(text, text);
        clipboard.setPrimaryClip(clip);

        callback.onResult(JoypleResult.GetSuccessResult());
    }

    /**
     * Reports nothing back to the caller. With no stored access token it logs and returns without
     * a request; otherwise the server outcome is only written to the debug log.
     */
    public void collectThirdPartyInfo(String token) {
        if (TextUtils.isEmpty(TokenManager.getInstance().getAccessToken())) {
            JoypleLogger.d("%s collectThirdPartyInfo fail : Not Joyple Login");
            return;
        }

        String collectThirdPartyInfoUrl = JoypleServer.getInstance().getAccountServerUrl() + "/v2/thirdparty/collect";
        // Sent as an authorized POST, so the request goes out with the login token, which the
        // early return above requires to be present.
        JoypleHttpRequest jhr = new JoypleHttpRequest.Builder(collectThirdPartyInfoUrl)
                .method(HttpMethod.POST)
                .requestType(HttpRequestType.AUTHORIZATION)
                .addParameter("auth_type", 8)
                .addParameter("auth_token", token)
                .build();

        ServerResponseHandler responseHandler = new ServerResponseHandler(TAG + "collectThirdPartyInfo", result -> {
            if (!result.isSuccess()) {
                JoypleLogger.d("%s collectThirdPartyInfo fail : [ %d, %s]", TAG, result.getErrorCode(), result.getErrorMessage());
                return;
            }

            JoypleLogger.d("collectThirdPartyInfo success!!");
        });


        JoypleHttpCall.call(jhr, responseHandler);
    }

    public void checkEmulator(@NonNull Context context, @NonNull IJoypleResultCallback<Boolean> callback) {
        EmulatorDetector.with(context).detect(callback);
    }

    /**
     * Runs in two steps. It first fetches crypto info and AES-encrypts the logged-in user key with
     * it to form uid. It then POSTs the coupon check with game code, uid, coupon, device mcc and
     * language. A crypto failure is forwarded as is.
     */
    public void registerCoupon(String coupon, @NonNull IJoypleResultCallback<Void> callback) {
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                try {
                    String uid = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());

                    String url = JoypleServer.getInstance().getCommonServerUrl() + "/coupon/check";
                    JoypleHttpRequest jhr = new JoypleHttpRequest.Builder(url)
                            .method(HttpMethod.POST)
                            .requestType(HttpRequestType.AUTHORIZATION)
                            .addParameter("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                            .addParameter("uid", uid)
                            .addParameter("coupon", coupon)
                            .addParameter("mcc", DeviceUtilsManager.GetInstance().getMcc())
                            .addParameter("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage())
                            .build();

                    ServerResponseHandler responseHandler = new ServerResponseHandler(TAG + "registerCoupon", checkResult -> {
                        if (!checkResult.isSuccess()) {
                            callback.onResult(JoypleResult.GetFailResult(checkResult));
                            return;
                        }

                        callback.onResult(JoypleResult.GetSuccessResult());
                    });

                    JoypleHttpCall.call(jhr, responseHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(JoypleErrorCode.CLIENT_ON_ERROR, "Coupon Register Error"));
                }
            }
        });
    }

    /**
     * Uses the same crypto step as registerCoupon, but puts the values into the query string of
     * the coupon event page and opens it in an uncached web view.
     */
    public void showCouponByUI(@NonNull Activity activity, @NonNull IJoypleResultCallback<Void> callback) {
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                try {
                    String uid = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());
                    // Only uid is URL-encoded; the game code is an int and the language is
                    // appended as returned.
                    String url = JoypleServer.getInstance().getCommonServerUrl() + "/coupon/event?gcode=" + JoypleGameInfoManager.GetInstance().getGameCode() + "&uid="+ URLEncoder.encode(uid, "UTF-8") +"&lan=" + JoypleGameInfoManager.GetInstance().getJoypleLanguage();

                    // The web view reports through the caller's callback directly, so the caller
                    // hears nothing more from this method once the page is shown.
                    showWebview(activity, false, url, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(JoypleErrorCode.CLIENT_ON_ERROR, "showCouponByUI Error"));
                }
            }
        });
    }

    /**
     * Holds the singleton; the private nested class delays creation until GetInstance first reads
     * INSTANCE.
     */
    private static final class CommonImplHolder {
        static final JoypleCommonService INSTANCE = new JoypleCommonService();
    }

}
