/*
 * A single shared entry point for the SDK's common features, reached through GetInstance.
 * initialize checks the client secret and then sets up logging, game info, device utilities,
 * language data and the loading manager. Most other methods pass their arguments straight to
 * another manager's singleton and return its answer. A few add steps of their own: the service URL
 * request runs follow-up calls on success, the policy check stores the agreement flag, the native
 * event receiver wraps each status as a success result, and the country code lookup sends its own
 * HTTP request.
 */
package com.galvano.platform.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.idp.IIdpAuthInfo;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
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
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.utils.ApplicationUtils;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.common.webview.JoypleWebViewInfo;
import com.galvano.platform.common.webview.JoypleWebViewManager;

import java.util.List;

import org.json.JSONObject;

/**
 * Holds no state of its own; settings and results live in the managers it delegates to, so every
 * caller of GetInstance sees the same values.
 */
public class JoypleCommonImpl {
    /**
     * Log calls append text straight after this tag with no separator, as in the initialization
     * log and the country code handler name.
     */
    private final static String TAG = JoypleUtil.GetClassTagName(JoypleCommonImpl.class);
    /**
     * Holder idiom: the JVM creates INSTANCE only when GetInstance first touches this class, and
     * class initialization makes that creation thread-safe without locking.
     */
    private static final class CommonImplHolder {
        static final JoypleCommonImpl INSTANCE = new JoypleCommonImpl();
    }

    public static JoypleCommonImpl GetInstance() {
        return CommonImplHolder.INSTANCE;
    }

    /**
     * An empty client secret throws before any manager is touched, so a failed call leaves nothing
     * half set up. The log level is applied first, and then the managers are set up in a fixed
     * order; the game info manager receives the secret, game code and market.
     */
    public void initialize(Activity activity, String clientSecret, int gameCode, Market market, LogLevel logLevel) {
        Log.i(TAG, "JOYPLE AOS SDK VERSION : 2.27.1");
        if (ObjectUtils.isEmpty(clientSecret)) {
            throw new JoypleRuntimeException("Joyple Init Error! Confirm Galvano SDK client secret.");
        }

        JoypleLogger.SetLogLevel(activity, logLevel);
        JoypleLogManager.GetInstance().initialize(activity);
        JoypleGameInfoManager.GetInstance().initialize(activity, clientSecret, gameCode, market);
        DeviceUtilsManager.GetInstance().initialize(activity);

        LanguageDataAdapter.GetInstance().initialize();
        JoypleLoadingManager.GetInstance().initialize(activity);

        // Logs the chosen level together with the app's key hash, so a developer can read the hash
        // off the log output.
        JoypleLogger.i(TAG + "Joyple instance has been initialized, LogLevel:%s, hashkey:%s", logLevel, ApplicationUtils.getKeyHash(activity));
    }

    /*
     *
     * Common API
     *
     * */

    public void setLogLevel(Context context, LogLevel logLevel) {
        JoypleLogger.SetLogLevel(context, logLevel);
    }

    public void setAuthProviders(IIdpAuthInfo... authInfos) {
        JoypleGameInfoManager.GetInstance().registerAuthProviders(authInfos);
    }

    /**
     * Every call registers a new adapter object. Each status reported by JoypleStatusManager
     * reaches the caller as a success result whose content is that status.
     */
    public void setNativeEventReceiver(IJoypleResultCallback<JoypleStatusManager.Status> eventReceiverCallback) {
        JoypleStatusManager.GetInstance().addStatusCallback(new JoypleStatusManager.IStatusCallback() {
            @Override
            public void notityStatus(JoypleStatusManager.Status status) {
                eventReceiverCallback.onResult(JoypleResult.GetSuccessResult(status));
            }
        });
    }

    /**
     * An empty branch URL fails at once with code -500 and "BRANCH_URL_NULL", and no request is
     * sent.
     */
    public void requestJoypleServiceUrl(String branchUrl, final IJoypleResultCallback<JSONObject> callback) {

        if (ObjectUtils.isEmpty(branchUrl)) {
            callback.onResult(JoypleResult.GetFailResult(-500, "BRANCH_URL_NULL"));
            return;
        }

        JoypleServerService.RequestGlobalServerInfo(branchUrl, new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> content) {
                // On failure the server result goes back unchanged, and the two follow-up calls
                // below are skipped.
                if(content.isSuccess() == false){
                    callback.onResult(content);
                    return;
                }

                // These calls run only after the global server info request succeeds. Passing null
                // means this method receives no result from requestCrytInfo, and the caller is
                // notified without waiting for it.
                JoypleGameInfoManager.GetInstance().requestCrytInfo(null);
                JoypleGameInfoManager.GetInstance().settingCountryCode();
                // The caller gets the same JSON the global server info request returned, not a new
                // object.
                callback.onResult(content);
            }
        });
    }

    /**
     * The URL getters read whatever the JoypleServer singleton holds when they are called; they
     * send no request.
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

    /**
     * requestMaintenanceInfo asks the maintenance manager to fetch the info, while
     * getMaintenanceInfo returns the manager's current value without a request.
     */
    public void requestMaintenanceInfo(final Context context, IJoypleResultCallback<MaintenanceInfo> callback) {
        MaintenanceManager.GetInstance().requestMaintenanceInfo(context, callback);
    }

    public MaintenanceInfo getMaintenanceInfo() {
        return MaintenanceManager.GetInstance().getMaintenanceInfo();
    }

    public void showMaintenanceInfoByUi(final Activity activity, IJoypleResultCallback<Void> callback) {
        // Always passes true as the second argument, so callers cannot choose that option through
        // this method.
        MaintenanceManager.GetInstance().showMaintenanceInfoDialog(activity, true, callback);
    }

    /**
     * Forwards the flag unchanged to the game info manager's setIgnoreEula.
     */
    public void setIgnoreEura(boolean isIgnore) {
        JoypleGameInfoManager.GetInstance().setIgnoreEula(isIgnore);
    }

    public void setNewPolicyUi(boolean isEnable) {
        JoypleGameInfoManager.GetInstance().setNewPolicyUi(isEnable);
    }

    public boolean isEnableNewPolicyUi() {
        return JoypleGameInfoManager.GetInstance().isEnableNewPolicyUi();
    }

    /**
     * Both policy requests pass the activity and callback straight through; requestPolicyUrl also
     * passes the type string unchanged.
     */
    public void requestPolicyUrl(final Activity activity, String type, IJoypleResultCallback<JSONObject> callback) {
        JoyplePolicyManager.GetInstance().requestClickBarPolicyInfo(activity, type, callback);
    }

    public void requestPolicyInfo(final Activity activity, final IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        JoyplePolicyManager.GetInstance().requestPopUpPolicyInfo(activity, callback);
    }

    public void showClickWrap(final Activity activity, final IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        JoyplePolicyManager.GetInstance().showClickWrap(activity, callback);
    }

    public void showPolicyUI(final Activity activity, IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        JoyplePolicyManager.GetInstance().showPolicyUI(activity, callback);
    }

    public void checkUserPolicy(final Activity activity, IJoypleResultCallback<JoypleCheckUserPolicyResult> callback) {
        // Wraps the caller's callback so the result can be inspected before it is passed on.
        JoyplePolicyManager.GetInstance().checkUserPolicy(activity, new IJoypleResultCallback<JoypleCheckUserPolicyResult>() {
            @Override
            public void onResult(JoypleResult<JoypleCheckUserPolicyResult> content) {
                // Only a successful check writes the agreement flag to shared preferences; a
                // failure leaves the stored value as it was.
                if (content.isSuccess()) {
                    boolean isAgreement = content.getContent().isAgreedRequirePolicy();
                    JoypleSharedPreferenceManager.setAgreementStatus(activity, isAgreement);
                }
                // Runs on both paths, after the flag is saved, so a caller that reads preferences
                // inside its callback already sees the new value.
                callback.onResult(content);
            }
        });
    }

    public void updateUserPolicy(final Activity activity, List<JoyplePolicyInfo> infos, IJoypleResultCallback<Void> callback) {
        JoyplePolicyManager.GetInstance().updateUserPolicy(activity, infos, callback);
    }

    /**
     * Delegates straight to the server service; this class adds nothing to the request or the
     * result.
     */
    public void checkExistGoogleUser(IJoypleResultCallback<Boolean> callback) {
        JoypleServerService.requestExistGoogleUser(callback);
    }

    public void requestNoticeInfos(Activity activity, IJoypleResultCallback<JoypleNoticeInfos> callback) {
        JoypleNoticeManager.GetInstance().RequestNoticeInfos(activity, callback);
    }

    /**
     * characterLevel and costIdpType are passed through unchanged to the notice manager.
     */
    public void requestNoticeInfosWithUserData(Activity activity, int characterLevel, int costIdpType, IJoypleResultCallback<JoypleNoticeInfos> callback) {
        JoypleNoticeManager.GetInstance().RequestNoticeInfosWithUserData(activity, characterLevel, costIdpType, callback);
    }

    public void showWebview(Activity activity, boolean isTitleBarDisplay, String url, IJoypleResultCallback<JoypleWebViewInfo> callback) {
        // The caller cannot set the fourth argument; this method always passes an empty string.
        JoypleWebViewManager.GetInstance().showWebView(activity, isTitleBarDisplay, url, "", callback);
    }

    // Looks up the country code for the caller's IP; no callback on failure
    public void requestCountryCode(IJoypleResultCallback<String> callback) {
        // A GET request to a fixed endpoint; it does not use any server URL stored in
        // JoypleServer.
        AbstractRequest.Builder req = new AbstractRequest
                .Builder("https://gbranch.sdkservice.example/code/country")
                .method(HttpMethod.GET);

        JSONRequestRunner requestRunner = new JSONRequestRunner(req);
        // The handler name is the class tag followed by "requestIpToNation", used to label this
        // request.
        requestRunner.call(new JoypleServerResponseHandler(TAG + "requestIpToNation", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> content) {
                if (!content.isSuccess()) {
                    return;
                }

                // optString returns an empty string when the "code" key is missing, so a success
                // response without that key still reaches the caller as a success with empty
                // content.
                String codeCode = content.getContent().optString("code");

                // A null callback is allowed: the request still runs, but its result is dropped.
                if (callback != null) {
                    callback.onResult(JoypleResult.GetSuccessResult(codeCode));
                }
            }
        }));
    }

    //for SDK API
    public void setJoypleLanguage(String language) {
        // The language is stored in and read from the game info manager, so getJoypleLanguage
        // returns the last value set there.
        JoypleGameInfoManager.GetInstance().setJoypleLanguage(language);
    }

    public String getJoypleLanguage() {
        return JoypleGameInfoManager.GetInstance().getJoypleLanguage();
    }

    /* VTC Enable */
    public void setVTCEnabled(boolean isEnabled) {
        JoypleGameInfoManager.GetInstance().setVTCEnabled(isEnabled);
    }

    public boolean getVTCEnabled() {
        return JoypleGameInfoManager.GetInstance().getVTCEnabled();
    }

    /**
     * These getters return the values the game info manager keeps, including those that initialize
     * passed to it.
     */
    public String getClientSecret() {
        return JoypleGameInfoManager.GetInstance().getClientSecret();
    }

    public int getGameCode() {
        return JoypleGameInfoManager.GetInstance().getGameCode();
    }

    public Market getMarket() {
        return JoypleGameInfoManager.GetInstance().getMarket();
    }

    /* One store Live Mode */
    public void setOneStoreIapReleaseMode(boolean isLive) {
        // Each set/get pair reads and writes the same flag in the game info manager, so any getter
        // returns the latest value set through either this class or that manager.
        JoypleGameInfoManager.GetInstance().setOneStoreIapRelease(isLive);
    }

    public boolean isOneStoreIapReleaseMode() {
        return JoypleGameInfoManager.GetInstance().isOneStoreIapRelease();
    }

    /* China Server */
    public void setChinaBuild(boolean isChina) {
        JoypleGameInfoManager.GetInstance().setChinaBuild(isChina);
    }

    public boolean isChinaBuild() {
        return JoypleGameInfoManager.GetInstance().isChinaBuild();
    }

    public void setUseChineseRealNameDuplicate(boolean isUse) {
        JoypleGameInfoManager.GetInstance().setUseChineseRealNameDuplicate(isUse);
    }

    public void setActiveGuestTypeInLoginUI(boolean isActive) {
        JoypleGameInfoManager.GetInstance().setActiveGuestTypeInLoginUI(isActive);
    }

    /**
     * The device getters call static methods of DeviceUtilsManager rather than the instance set up
     * in initialize, and each takes the caller's context.
     */
    public String getDeviceMcc(Context context) {
        return DeviceUtilsManager.getMcc(context);
    }

    public String getDeviceLanguage(Context context) {
        return DeviceUtilsManager.getDeviceLanguage(context);
    }

    public String getDeviceId(Context context) {
        return DeviceUtilsManager.getJoypleDeviceId(context);
    }

    public String getDeviceModel() {
        // Returns a static field, so no context is needed.
        return DeviceUtilsManager.DEVICE_MODEL;
    }
}
