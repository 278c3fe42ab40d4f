/*
 * A process-wide facade that the SDK's public calls go through. Almost every method forwards to a
 * singleton manager (game info, servers, maintenance, policy, notices, web view, device utilities)
 * and returns its value or passes the caller's callback along. Initialize is expected to run
 * first: it rejects an empty client secret, applies the log level, then sets up log collection,
 * game info, device utilities, language data and the loading UI, in that order.
 * RequestJoypleServiceUrl fetches the global server info and, on success, starts two follow-up
 * game-info requests. CheckUserPolicy copies the policy agreement result onto the account
 * singleton before reporting it.
 */
package com.galvano.platform.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.idp.IIdpAuthInfo;
import com.galvano.platform.common.internal.JoypleLoadingManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.notice.JoypleNoticeInfos;
import com.galvano.platform.common.notice.JoypleNoticeManager;
import com.galvano.platform.common.notice.maintenance.MaintenanceInfo;
import com.galvano.platform.common.notice.maintenance.MaintenanceManager;
import com.galvano.platform.common.policy.JoypleCheckUserPolicyResult;
import com.galvano.platform.common.policy.JoyplePolicyInfo;
import com.galvano.platform.common.policy.JoyplePolicyManager;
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
 * Holds no fields of its own, so all state lives in the managers it calls.
 */
public class CommonImpl {
    private static final String TAG = JoypleUtil.GetClassTagName(CommonImpl.class);

    /**
     * Lazy holder idiom: the JVM creates the instance when CommonImplHolder is first loaded. Class
     * initialization makes that creation thread-safe without locking.
     */
    public static CommonImpl GetInstance() {
        return CommonImplHolder.Instance;
    }

    public void Initialize(Context context, String clientSecret, int gameCode, Market market, LogLevel logLevel) {
        Log.i(TAG, "JOYPLE AOS SDK VERSION : 2.18.1");
        // The check runs before any manager is touched, so a missing secret throws and leaves
        // every subsystem uninitialized rather than half set up.
        if (ObjectUtils.isEmpty(clientSecret)) {
            throw new JoypleRuntimeException("Joyple Init Error! Confirm Galvano SDK client secret.");
        }
        // The level is set before the managers initialize, so their own log output already follows
        // the requested level.
        JoypleLogger.setLogLevel(logLevel);

        JoypleLogManager.getInstance().initialize(context);
        // The secret, game code and market passed here are what GetClientSecret, GetGameCode and
        // GetMarket later read back through GameInfoManager.
        GameInfoManager.GetInstance().Initialize(context, clientSecret, gameCode, market);
        DeviceUtilsManager.getInstance().initialize(context);
        LanguageDataAdapter.getInstance().initialize();
        JoypleLoadingManager.getInstance().initialize(context);
        JoypleLogger.i(TAG + "Joyple instance has been initialized, LogLevel:%s, hashkey:%s", logLevel,
                ApplicationUtils.getKeyHash(context));
    }

    /**
     * Can be called at any time after startup to change the level Initialize set.
     */
    public void SetLogLevel(LogLevel logLevel) {
        JoypleLogger.setLogLevel(logLevel);
    }

    public void SetAuthProviders(IIdpAuthInfo... authProviders) {
        Joyple.getInstance().registerAuthProviders(authProviders);
    }

    public void RequestJoypleServiceUrl(String branchUrl, final JoypleResultCallback<JSONObject> callback) {
        // An empty branch URL fails at once with code -500 and "BRANCH_URL_NULL", and no server
        // request is made.
        if (ObjectUtils.isEmpty(branchUrl)) {
            callback.onResult(JoypleResult.<JSONObject>getFailResult(-500, "BRANCH_URL_NULL"));
            return;
        }
        JoypleServerService.requestGlobalServerInfo(branchUrl, new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // The two follow-up requests are started only on success, with null callbacks, so
                // their outcome never reaches the caller. The caller's callback runs once these
                // two calls return.
                if(result.isSuccess()) {
                    GameInfoManager.GetInstance().RequestCrytInfo(null);
                    GameInfoManager.GetInstance().RequestIpToNation(null);
                }
                // A null callback is tolerated here, so the request can be fired without waiting
                // for a result.
                if(callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * These getters make no request. They return whatever URLs JoypleServer currently holds.
     */
    public String GetAccountServiceURL() {
        return JoypleServer.getInstance().getAccountServerUrl();
    }

    public String GetConentsServiceURL() {
        return JoypleServer.getInstance().getContentServerUrl();
    }

    public String GetBillingServiceURL() {
        return JoypleServer.getInstance().getBillServerUrl();
    }

    public String GetSystemServiceURL() {
        return JoypleServer.getInstance().getCommonServerUrl();
    }

    public String GetMessageServiceURL() {
        return JoypleServer.getInstance().getPushServerUrl();
    }

    public void RequestMaintenanceInfo(Context context, JoypleResultCallback<MaintenanceInfo> callback) {
        MaintenanceManager.getInstance().requestMaintenanceInfo(context, callback);
    }

    public MaintenanceInfo GetMaintenanceInfo() {
        return MaintenanceManager.getInstance().getMaintenanceInfo();
    }

    /**
     * Always passes true as the second argument to the dialog call.
     */
    public void ShowMaintenanceInfoByUi(Activity activity, JoypleResultCallback<Void> callback) {
        MaintenanceManager.getInstance().showMaintenanceInfoDialog(activity, true, callback);
    }

    /**
     * Forwards to GameInfoManager.SetIgnoreEula.
     */
    public void SetIgnoreEura(boolean enableIgnoreEula) {
        GameInfoManager.GetInstance().SetIgnoreEula(enableIgnoreEula);
    }

    public void SetNewPolicyUi(boolean enable) {
        GameInfoManager.GetInstance().SetNewPolicyUi(enable);
    }

    public boolean IsEnableNewPolicyUi() {
        return GameInfoManager.GetInstance().IsEnableNewPolicyUi();
    }

    public void RequestPolicyUrl(Activity activity, String type, JoypleResultCallback<JSONObject> callback) {
        JoyplePolicyManager.GetInstance().RequestClickBarPolicyInfo(activity, type, callback);
    }

    public void RequestPolicyInfo(Activity activity, JoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        JoyplePolicyManager.GetInstance().RequestPopUpPolicyInfo(activity, callback);
    }

    public void ShowPolicyUI(final Activity activity
            , final JoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        JoyplePolicyManager.GetInstance().ShowPolicyUI(activity, callback);
    }

    public void CheckUserPolicy(final Activity activity
            , final JoypleResultCallback<JoypleCheckUserPolicyResult> callback) {
        // Wraps the caller's callback so the result can be inspected before it is passed on.
        JoyplePolicyManager.GetInstance().CheckUserPolicy(activity, new JoypleResultCallback<JoypleCheckUserPolicyResult>() {
            @Override
            public void onResult(JoypleResult<JoypleCheckUserPolicyResult> result) {
                // Only a successful result updates Joyple's EULA flag, taken from
                // isAgreedRequirePolicy. A failure leaves the earlier value in place. The caller's
                // callback is invoked in both cases and must be non-null.
                if(result.isSuccess()) {
                    boolean isAllowed = result.getContent().isAgreedRequirePolicy();
                    Joyple.getInstance().setAllowedEULA(isAllowed);
                }
                callback.onResult(result);
            }
        });
    }

    public void UpdateUserPolicy(Activity activity, List<JoyplePolicyInfo> requestPolicyInfoList
            , JoypleResultCallback<Void> callback) {
        JoyplePolicyManager.GetInstance().UpdateUserPolicy(activity, requestPolicyInfoList, callback);
    }

    public void CheckExistGoogleUser(JoypleResultCallback<Boolean> callback) {
        JoypleServerService.requestExistGoogleUser(callback);
    }

    public void RequestNoticeInfos(final Activity activity, final JoypleResultCallback<JoypleNoticeInfos> callback) {
        JoypleNoticeManager.GetInstance().RequestNoticeInfos(activity, callback);
    }

    /**
     * Same as RequestNoticeInfos, but also sends the character level and count along with the
     * request.
     */
    public void RequestNoticeInfosWithUserData(final Activity activity, int charLevel, int charCount, final JoypleResultCallback<JoypleNoticeInfos> callback) {
        JoypleNoticeManager.GetInstance().RequestNoticeInfosWithUserData(activity, charLevel, charCount, callback);
    }

    public void ShowWebview(Activity activity, boolean isPositionTop, String url, JoypleResultCallback<JoypleWebViewInfo> callback) {
        JoypleWebViewManager.getInstance().showWebView(activity, isPositionTop, url, "", callback);
    }

    public void SetJoypleLanguage(String language) {
        GameInfoManager.GetInstance().SetJoypleLanguage(language);
    }

    public String GetJoypleLanguage() {
        return GameInfoManager.GetInstance().GetJoypleLanguage();
    }

    public String GetClientSecret() {
        return GameInfoManager.GetInstance().GetClientSecret();
    }

    public int GetGameCode() {
        return GameInfoManager.GetInstance().GetGameCode();
    }

    public Market GetMarket() {
        return GameInfoManager.GetInstance().GetMarket();
    }

    public void SetOneStoreIapReleaseMode(boolean enable) {
        GameInfoManager.GetInstance().SetOneStoreIapRelease(enable);
    }

    public boolean IsOneStoreIapReleaseMode() {
        return GameInfoManager.GetInstance().IsOneStoreIapRelease();
    }

    public void SetChinaBuild(boolean isChinaBuild) {
        GameInfoManager.GetInstance().SetChinaBuild(isChinaBuild);
    }

    public boolean IsChinaBuild() {
        return GameInfoManager.GetInstance().IsChinaBuild();
    }

    public void SetUseChineseRealNameDuplicate(boolean enable) {
        GameInfoManager.GetInstance().SetUseChineseRealNameDuplicate(enable);
    }

    /**
     * These use static DeviceUtilsManager helpers that take the context on every call, not the
     * instance set up in Initialize.
     */
    public String GetDeviceMcc(Context context) {
        return DeviceUtilsManager.getMcc(context);
    }

    public String GetDeviceLanguage(Context context) {
        return DeviceUtilsManager.getDeviceLanguage(context);
    }

    public String GetDeviceId(Context context) {
        return DeviceUtilsManager.getJoypleDeviceId(context);
    }

    /**
     * A static constant, so no context is needed.
     */
    public String GetDeviceModel() {
        return DeviceUtilsManager.DEVICE_MODEL;
    }

    /**
     * Not loaded until GetInstance first reads Instance. This is what makes the singleton lazy.
     */
    private static final class CommonImplHolder {
        static final CommonImpl Instance = new CommonImpl();
    }

}
