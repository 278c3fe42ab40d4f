/*
 * Holds the SDK's process-wide game and device settings in one lazily created singleton that other
 * SDK code reads through getters. initialize stores the game code, client secret, market, package
 * name, language and app version, and keeps the first context it receives. The key-info requests
 * fill the crypto key and several server-driven flags: account-link UI, duplicate linking, webview
 * orientations, maintenance notice state and log level. settingGoogleAdid reads the advertising id
 * on a worker thread, obtains crypto info, posts the encrypted ids, and stores their hashes in
 * shared preferences so that unchanged ids are not sent again. initialize must run before
 * settingGoogleAdid, because the worker uses the stored context.
 */
package com.galvano.platform.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.account.idp.JoypleEmailAuthInfo;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.internal.eJoypleScreenOrientation;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.notice.maintenance.MaintenanceManager;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.common.utils.CodecUtils;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.user.JoypleGameCharacter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are plain instance fields that the caller's thread and the network or worker
 * callbacks both read and write. Only mMainContext is declared volatile.
 */
public class JoypleGameInfoManager {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleGameInfoManager.class);

    /**
     * The JVM initializes the holder class on the first call to GetInstance, and class
     * initialization is thread-safe, so INSTANCE is built exactly once without explicit locking.
     */
    private static final class GameInfoManagerHolder {
        static final JoypleGameInfoManager INSTANCE = new JoypleGameInfoManager();
    }

    public static JoypleGameInfoManager GetInstance() {
        return GameInfoManagerHolder.INSTANCE;
    }

    /**
     * This stays null until a key-info response arrives. initialize resets it to null, so the next
     * requestCrytInfo call fetches a fresh key.
     */
    private CryptoInfo mCryptoInfo;

    /**
     * initializeContext sets this once. The advertising-id worker thread reads it later, and
     * volatile lets that thread see the write.
     */
    private volatile Context mMainContext;

    //Main Game Informations
    private int mGameCode = -1;
    /**
     * This is sent as the "c" parameter in the key-info request and in the advertising-id upload.
     */
    private String mClientSecret = "";
    private Market mMarket;
    private String mPackageName;
    private String mGameVer ="";

    //IDP info
    private IIdpAuthInfo[] mIdpAuthProviders = new IIdpAuthInfo[]
            {new JoypleEmailAuthInfo()};

    //Device info
    private String mGoogleAdid = "";
    /**
     * When this is false, getGoogleAdid returns "" whatever id is stored.
     */
    private boolean mGoogleAdidTrackingEnabled = true;

    private String mJoypleLanguage = "";
    private boolean mbEnableVTC = false;
    private boolean mbUseAccountLinkUIByDuplicate = true;
    private boolean mbEnableDuplicate = false;
    private boolean mbActiveGuestTypeInLoginUI = false;

    private String mCountryCode = "";

    private eJoypleScreenOrientation mWebviewOrientation = eJoypleScreenOrientation.AUTO;
    private eJoypleScreenOrientation mHelpdeskWebviewOrientation = eJoypleScreenOrientation.AUTO;

    private boolean mbIsChinaBuild = false;
    private boolean mbEnableChineseRelaNameDuplicate = true;

    private boolean mbIgnoreEula = false;
    private String mKakaoPlayerId = "";
    private boolean mbOneStoreIapRelease = true;  // one store iap master에서 release 상태관리용 기본값은 true 로 한다.
    private boolean mbGalaxyStoreIapRelease = true;  // Galaxy Store iap master에서 release 상태관리용 기본값은 true 로 한다.

    private String mCustomerGameNickName ="";
    private String mCustomerGameServerName ="";
    private String mCustomerUserFieldsJson ="";

    /**
     * setIAAVolume keeps this within 0.0 to 1.0.
     */
    private float mbIAAVolume = 1.0f;
    private String mBillingCountryCode = "";
    /**
     * mBillingUser, mIAAUserKey and mIAACharacterId stay null until their setters run. Their
     * getters fall back to the logged-in user or the current character when they are empty.
     */
    private String mBillingUser;
    private String mIAAUserKey;
    private String mIAACharacterId;

    private JoypleGameCharacter mCurGameCharacterInfo;

    /**
     * This flag picks which key-info path requestCrytInfo takes: the global server info "sdk"
     * object when true, or a POST to /key/info when false.
     */
    private boolean mbImprovedInit = false;

    private List<JoypleUserPolicyInfo> mPolicyInfo;

    /**
     * A repeated call overwrites the game fields and clears the cached crypto info. The context is
     * kept from the first call, and the language is kept if it was already set.
     */
    void initialize(Activity activity, String clientSecret, int gameCode, final Market market) {
        mGameCode = gameCode;
        mClientSecret = clientSecret;

        mMarket = market;
        mPackageName = activity.getPackageName();
        mCryptoInfo = null;

        initializeContext(activity);

        //Language information
        if (TextUtils.isEmpty(mJoypleLanguage)) {
            // The device language is used only when no language was set earlier, so a
            // setJoypleLanguage call made before initialize takes precedence.
            mJoypleLanguage = DeviceUtilsManager.getDeviceLanguage(activity);
        }

        //Get version name from package manager
        try {
            // The fallback to "" happens only on NameNotFoundException. Any other outcome stores
            // whatever versionName holds.
            mGameVer = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mGameVer = "";
        }
    }

    /**
     * A valid cached key returns synchronously. Otherwise the key is fetched asynchronously by one
     * of two paths chosen by isImprovedInit. On the improved path the callback is invoked
     * directly, so callers on that path must pass a non-null one.
     */
    public void requestCrytInfo(final IJoypleResultCallback<CryptoInfo> callback) {
        if (mCryptoInfo != null && mCryptoInfo.isValidCrypto()) {
            if (callback != null) {
                callback.onResult(JoypleResult.GetSuccessResult(mCryptoInfo));
            }
            return;
        }

        if(!isImprovedInit()) {
            requestKeyInfo(callback);
            return;
        }

        // The server entry is looked up from the current branch URL, and only the "sdk" group of
        // global info is requested.
        JoypleServerService.RequestGlobalServerInfo(Server.findByURL(JoypleServer.getInstance().getBranchUrl()), "sdk", result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                return;
            }

            try {
                requestKeyInfo(result.getContent().getJSONObject("sdk"));
                callback.onResult(JoypleResult.GetSuccessResult(mCryptoInfo));
            } catch (JSONException e) {
                callback.onResult(JoypleResult.GetFailResult(-611, "JOYPLE_SERVER_JSON_PARSE_ERROR"));
                e.printStackTrace();
            }
        });
    }

    /**
     * This sends a GET with the game code and the current language. optString yields "" when "url"
     * is absent, so a success result can carry an empty string.
     */
    public void requestCommunityUrl(final IJoypleResultCallback<String> callback) {
        String requestUrl = JoypleServer.getInstance().getCommonServerUrl() + "/community/url";
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(requestUrl)
                .method(HttpMethod.GET)
                .addParameter("gcode", mGameCode)
                .addParameter("lan", mJoypleLanguage)
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "getCommunityUrl", result -> {
            if (!result.isSuccess()) {
                if (callback != null) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                }
                return;
            }

            String url = result.getContent().optString("url");

            if (callback != null) {
                callback.onResult(JoypleResult.GetSuccessResult(url));
            }
        }));
    }

    /**
     * The country code is fetched once and not awaited. A failure leaves it empty, so a later call
     * retries. Until the response arrives, isKorea can rely only on the MCC.
     */
    public void settingCountryCode() {
        if (!ObjectUtils.isEmpty(mCountryCode)) {
            return;
        }

        JoypleCommonService.GetInstance().requestCountryCode("", result -> {
            if (result.isSuccess()) {
                mCountryCode = result.getContent();
            }
        });
    }

    /**
     * Nothing is sent when the user key is empty. The rest of the work runs on the COMMON worker
     * thread.
     */
    public void settingGoogleAdid(final String userKey) {
        //Check user key
        if (ObjectUtils.isEmpty(userKey)) {
            JoypleLogger.d(TAG + "UserKey is empty!!!");
            return;
        }

        //load class AdvertisingIdClient
        try {
            // This probes for the Play services advertising-id class and returns early if it is
            // absent, before the worker thread references AdvertisingIdClient.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (ClassNotFoundException classNotFoundException) {
            JoypleLogger.d(TAG + "get google AdvertisingId failed");
            return ;
        }

        // get GoogleAdid
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON, new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo;

                try {
                    //get info
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mMainContext);

                    // These fields are written from the worker thread. getGoogleAdid may read them
                    // from another thread at any time.
                    mGoogleAdid = adInfo.getId();
                    mGoogleAdidTrackingEnabled = !adInfo.isLimitAdTrackingEnabled();

                    JoypleLogger.d(TAG + "Google Adid : %s, GoogleAdidTrackingEnabled : %s", mGoogleAdid, mGoogleAdidTrackingEnabled);

                    //Blank check
                    if (ObjectUtils.isEmpty(mGoogleAdid) || ObjectUtils.isEmpty(DeviceUtilsManager.getJoypleDeviceId(mMainContext))) {
                        JoypleLogger.d(TAG + "Google Adid or androidId is empty!!");
                        return;
                    }

                    //Make Adid empty string when Adid Tracking is not enabled.
                    if (!mGoogleAdidTrackingEnabled) {
                        mGoogleAdid = "";
                    }

                    final String hashAdid = CodecUtils.Sha256hash(mGoogleAdid);
                    final String preferenceAdid = JoypleSharedPreferenceManager.getHashAdvertisingId(mMainContext);
                    final String hashUserKey = CodecUtils.Sha256hash(userKey);
                    final String preferenceUserKey = JoypleSharedPreferenceManager.getHashUserkey(mMainContext);

                    // The upload is skipped only when both the advertising-id hash and the
                    // user-key hash match the stored ones. Because the hashes are saved only after
                    // a successful upload, a failed upload is retried on the next call.
                    if (hashAdid.equals(preferenceAdid) && hashUserKey.equals(preferenceUserKey)) {
                        JoypleLogger.d(TAG + "preferenceAdid && preferenceUserKey && preferenceGoogleAdidTrackingEnabled equal!!");
                        return;
                    }

                    // This may reuse a cached key or trigger either key-info path. Its result
                    // supplies the AES parameters for every encrypted field below.
                    requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
                        @Override
                        public void onResult(JoypleResult<CryptoInfo> result) {
                            try {
                                if (!result.isSuccess()) {
                                    JoypleLogger.d(TAG + "RequestCrytInfo is failed");
                                    return;
                                }

                                String encryptedUserkey = CryptoUtil.AesEncryptWithCryptoInfo(userKey, result.getContent());
                                String encryptedAndroidId = CryptoUtil.AesEncryptWithCryptoInfo(DeviceUtilsManager.getJoypleDeviceId(mMainContext), result.getContent());
                                // The advertising id is encrypted only when tracking is enabled.
                                // Otherwise an empty string goes out, and adid_state tells the
                                // server which case applies: 1 for enabled, 0 for limited.
                                String encryptedAdid = mGoogleAdidTrackingEnabled ? CryptoUtil.AesEncryptWithCryptoInfo(mGoogleAdid, result.getContent()) : "";

                                JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.ADVERTISINGID_COLLECT_URI)
                                        .method(HttpMethod.POST)
                                        .requestType(HttpRequestType.API)
                                        .addParameter("c", JoypleGameInfoManager.GetInstance().getClientSecret())
                                        .addParameter("userkey", encryptedUserkey)
                                        .addParameter("udid", encryptedAndroidId)
                                        .addParameter("adid", encryptedAdid)
                                        .addParameter("adid_state", mGoogleAdidTrackingEnabled ? 1 : 0)
                                        .build();

                                JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "collectAdvertisingId", new IJoypleResultCallback<JSONObject>() {
                                    @Override
                                    public void onResult(JoypleResult<JSONObject> result) {
                                        if(!result.isSuccess()) {
                                            JoypleLogger.i(TAG+ "collectAdvertisingId, errorCode:%d, errorMessage:%s", result.getErrorCode(), result.getErrorMessage());
                                            return;
                                        }

                                        JoypleLogger.i(TAG+ "collectAdvertisingId onComplete called");
                                        // The hashes are persisted only on server success, which
                                        // feeds the skip check above.
                                        JoypleSharedPreferenceManager.setHashAdvertisingId(mMainContext, hashAdid);
                                        JoypleSharedPreferenceManager.setHashUserkey(mMainContext, hashUserKey);
                                    }
                                }));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    return;
                }
            }
        });
    }

    /**
     * A null array leaves the current providers unchanged. Each call rebuilds the list with email
     * first, followed by the given providers in order, skipping any whose provider id is empty.
     * For example, [A, B with id ""] gives a slot array of 3 and currentIndex 2, so the result is
     * [Email, A].
     */
    public void registerAuthProviders(IIdpAuthInfo...idpAuthProviders) {
        if(idpAuthProviders == null) {
            return;
        }

        IIdpAuthInfo[] providers = new IIdpAuthInfo[idpAuthProviders.length + 1];
        int currentIndex = 0;

        //email is mandatory.
        providers[currentIndex++] = new JoypleEmailAuthInfo();

        for(IIdpAuthInfo provider : idpAuthProviders) {
            if(TextUtils.isEmpty(provider.getAuthProviderId())) {
                continue;
            }

            providers[currentIndex++] = provider;
        }

        // drop the unused slots left by skipped providers
        mIdpAuthProviders = Arrays.copyOf(providers, currentIndex);
    }

    /**
     * This returns the internal array itself, so writes to it change what the lookup methods see.
     */
    public IIdpAuthInfo[] getAuthProviders() {
        return mIdpAuthProviders;
    }

    /**
     * The array is scanned in order and the first provider with a matching auth type is returned,
     * or null when none matches.
     */
    public IIdpAuthInfo getAuthProvider(AuthType authType) {
        IIdpAuthInfo[] idpProviders = mIdpAuthProviders;
        for(IIdpAuthInfo provider : idpProviders) {
            if(provider.getAuthType() == authType) {
                return provider;
            }
        }

        return null;
    }

    /**
     * A registered VTC provider also needs the flag from setVTCEnabled. Any other registered type
     * counts as enabled, and an unregistered type returns false.
     */
    public boolean enableAuthProvider(AuthType authType) {
        IIdpAuthInfo[] idpProviders = mIdpAuthProviders;
        for(IIdpAuthInfo provider : idpProviders) {
            if(provider.getAuthType() == authType) {
                if(authType == AuthType.VTC) {
                    return GetInstance().getVTCEnabled();
                }

                return true;
            }
        }

        return false;
    }

    /**
     * The values are stored as given, with no null or empty checks.
     */
    public void setCustomerValue(String customerGameNickName, String customerGameServerName, String customerUserFieldsJson) {
        mCustomerGameNickName = customerGameNickName;
        mCustomerGameServerName = customerGameServerName;
        mCustomerUserFieldsJson = customerUserFieldsJson;
    }

    public String getCustomerGameNickName() {
        return mCustomerGameNickName;
    }
    public String getCustomerGameServerName(){
        return mCustomerGameServerName;
    }
    public String getCustomerUserFieldsJson(){
        return mCustomerUserFieldsJson;
    }

    //===========================Getter/Setter===============================

    public boolean isForeground() {
        return JoypleLifeCycleManager.getInstance().isForeground();
    }

    /**
     * An MCC of "450" decides the result first. Otherwise the country code from settingCountryCode
     * is compared case-insensitively, and it stays empty, giving false, until that request
     * succeeds. getMcc must return non-null here.
     */
    public boolean isKorea() {
        // read mcc first
        String mcc = DeviceUtilsManager.GetInstance().getMcc();
        if(mcc.equals("450")) {
            return true;
        }
        // accept country code next
        return mCountryCode.equalsIgnoreCase("kr");
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public Context getMainContext() {
        return mMainContext;
    }

    public int getGameCode() {
        return mGameCode;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public Market getMarket() {
        return mMarket;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getGameVer() {
        return mGameVer;
    }

    /**
     * This returns "" whenever limit-ad-tracking is on, even if an id was read.
     */
    public String getGoogleAdid() {
        return mGoogleAdidTrackingEnabled ? mGoogleAdid : "";
    }

    /**
     * Lowercasing with Locale.ENGLISH keeps the result independent of the device locale. For
     * example, "VN" becomes "vn" and then "vi". A null argument throws.
     */
    public void setJoypleLanguage(String language) {
        mJoypleLanguage = language.toLowerCase(Locale.ENGLISH);

        // Vietnamese language code "vn" is mapped to "vi".
        if (mJoypleLanguage.equals("vn")) {
            mJoypleLanguage = "vi";
        }
    }

    public String getJoypleLanguage() {
        return mJoypleLanguage;
    }

    public void setVTCEnabled(boolean enable) {
        mbEnableVTC = enable;
    }

    public boolean getVTCEnabled() {
        return mbEnableVTC;
    }

    public boolean isUIAccountLinkByDuplicate() {
        return mbUseAccountLinkUIByDuplicate;
    }

    public boolean isEnableDuplicate() {
        return mbEnableDuplicate;
    }

    public eJoypleScreenOrientation getWebviewOrientation() {
        return mWebviewOrientation;
    }

    public eJoypleScreenOrientation getHelpdeskWebviewOrientation() {
        return mHelpdeskWebviewOrientation;
    }

    public void setChinaBuild(boolean chinabuild) {
        mbIsChinaBuild = chinabuild;
    }

    public boolean isChinaBuild() {
        return mbIsChinaBuild;
    }

    public void setUseChineseRealNameDuplicate(boolean useChineRealNameDuplicate) {
        mbEnableChineseRelaNameDuplicate = useChineRealNameDuplicate;
    }

    public boolean isEnableChineseRelaNameDuplicate() {
        return mbEnableChineseRelaNameDuplicate;
    }

    public void setIgnoreEula(boolean ignoreEula) {
        mbIgnoreEula = ignoreEula;
    }

    public boolean isIgnoreEula() {
        return mbIgnoreEula;
    }

    public void setKakaoPlayerId(String kakaoPlayerId) {
        mKakaoPlayerId = kakaoPlayerId;
    }

    public String getKakaoPlayerId() {
        return mKakaoPlayerId;
    }

    public void setOneStoreIapRelease(boolean release) {
        mbOneStoreIapRelease = release;
    }

    public boolean isOneStoreIapRelease() {
        return mbOneStoreIapRelease;
    }

    public void setGalaxyStoreIapRelease(boolean release) {
        mbGalaxyStoreIapRelease = release;
    }

    public boolean isGalaxyStoreIapRelease() {
        return mbGalaxyStoreIapRelease;
    }

    /**
     * This is a substring test on the branch URL and returns false when the URL is empty.
     * isQAServer and isLiveServer can both be false.
     */
    public boolean isQAServer(){
        String branchUrl = JoypleServer.getInstance().getBranchUrl();
        if(ObjectUtils.isEmpty(branchUrl)) return false;
        return branchUrl.contains("joyple-qa");
    }

    public boolean isLiveServer() {
        String branchUrl = JoypleServer.getInstance().getBranchUrl();
        if(ObjectUtils.isEmpty(branchUrl)) return false;
        return branchUrl.contains("gbranch.joycityglobal");
    }

    public void setActiveGuestTypeInLoginUI(boolean enable){
        mbActiveGuestTypeInLoginUI = enable;
    }
    public boolean isActiveGuestTypeInLoginUI(){
        return mbActiveGuestTypeInLoginUI;
    }

    public void setCurGameCharacterInfo(JoypleGameCharacter CurGameCharacterInfo) {
        mCurGameCharacterInfo = CurGameCharacterInfo;
    }

    public JoypleGameCharacter getCurGameCharacterInfo() {
        return mCurGameCharacterInfo;
    }
    // 인앱광고 볼륨 조절
    public float getIAAVolume() {
        return mbIAAVolume;
    }

    /**
     * Out-of-range input is clamped. For example, -0.5 becomes 0.0, 1.7 becomes 1.0, and 0.3 is
     * kept.
     */
    public void setIAAVolume(float volume) {
        if (volume <= 0.0f) {  // 0보다 작거나 같은 경우
            volume = 0.0f;
        }
        if (volume >= 1.0f) {  // 1보다 크거나 같은 경우
            volume = 1.0f;
        }
        mbIAAVolume = volume;
    }

    public String getBillingCountryCode() {
        return mBillingCountryCode;
    }

    public void setBillingCountryCode(String billingCountryCode) {
        mBillingCountryCode = billingCountryCode;
    }

    public void setUserInfo(String userkey, String characterId){
        mIAAUserKey = userkey;
        mIAACharacterId = characterId;
    }

    /**
     * An unset or empty override falls back to the logged-in user key.
     */
    public String getIAAUserKey(){
        return TextUtils.isEmpty(mIAAUserKey) ? Profile.getLoginUserKey() : mIAAUserKey;
    }

    public void setBillingUserInfo(String userKey){
        mBillingUser = userKey;
    }

    public String getBillingUser(){
        return TextUtils.isEmpty(mBillingUser) ? Profile.getLoginUserKey() : mBillingUser;
    }

    /**
     * getBillingUser already falls back to the login key. The IAA key is used only when both the
     * billing override and the login key are empty.
     */
    public String getFirebaseAnalyticsUserKey() {
        final String userKey = getBillingUser();
        return TextUtils.isEmpty(userKey) ? getIAAUserKey() : userKey;
    }

    /**
     * An IAA character id, when set, yields a character with only that id filled and blank or zero
     * other fields. Otherwise the current character is returned, which may be null.
     */
    public JoypleGameCharacter getIAAGameCharacterInfo(){
        return TextUtils.isEmpty(mIAACharacterId) ? GetInstance().getCurGameCharacterInfo() : new JoypleGameCharacter(mIAACharacterId, "","","",0);
    }

    public boolean isImprovedInit() {
        return mbImprovedInit;
    }

    public void setImprovedInit(boolean bImproved) {
        this.mbImprovedInit = bImproved;
    }

    public List<JoypleUserPolicyInfo> getPolicyInfo() {
        return mPolicyInfo;
    }

    public void setPolicyInfo(List<JoypleUserPolicyInfo> policyInfo) {
        mPolicyInfo = policyInfo;
    }

    //==========================Private Member================================

    private void initializeContext(Context context) {
        JoypleLogger.d(TAG + "applicationContext start");
        if (context == null || mMainContext != null) {
            return;
        }

        Context otherContext = context.getApplicationContext();
        if (otherContext != null) {
            JoypleLogger.d(TAG + "applicationContext not null");
        }
        else {
            JoypleLogger.d(TAG + "applicationContext is null");
        }

        mMainContext = otherContext != null ? otherContext : context;
    }

    /**
     * This is the path used without improved init. It applies the server flags, then builds the
     * key from "t", "k" and "i", where missing strings become "" and a missing "t" becomes 0. A
     * failed call leaves mCryptoInfo unchanged.
     */
    private void requestKeyInfo(final IJoypleResultCallback<CryptoInfo> callback) {
        JoypleLogger.d(TAG + "Request to requestKeyInfo");

        String requestUrl = JoypleServer.getInstance().getCommonServerUrl() + "/key/info";
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(requestUrl)
                .method(HttpMethod.POST)
                .addParameter("c", mClientSecret)
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestKeyInfo", (result) -> {
            if (!result.isSuccess()) {
                if (callback != null) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                }
                return;
            }
            JSONObject content = result.getContent();

            // The flags are applied before the key and the callback, so they are current when the
            // callback runs. When fields are absent, the defaults are: notice state 2, link UI
            // true because the flag defaults to 1, duplicate false because the flag defaults to 0,
            // and log level 1. For example, {"sdk_ui_account_link_flag":0} turns the link UI off.
            MaintenanceManager.GetInstance().setMaintenanceNoticeState(content.optInt("joyple_notice_ui", 2));
            mbUseAccountLinkUIByDuplicate = content.optInt("sdk_ui_account_link_flag", 1) == 1 ? true : false;
            mbEnableDuplicate = content.optInt("sdk_account_link_enable_duplicate_flag") == 1? true : false;

            mWebviewOrientation = eJoypleScreenOrientation.FindByJoypleScreenValue(content.optInt("webview_rotation"));
            mHelpdeskWebviewOrientation = eJoypleScreenOrientation.FindByJoypleScreenValue(content.optInt("helpdesk_webview_rotation"));

            JoypleLogManager.GetInstance().startWithLogLevel(content.optInt("aos_log_level", 1));

            mCryptoInfo = new CryptoInfo(content.optInt("t"), content.optString("k"), content.optString("i"));

            if (callback != null) {
                callback.onResult(JoypleResult.GetSuccessResult(mCryptoInfo));
            }
        }));
    }

    /**
     * This is the improved-init overload and reads the "sdk" object, whose key names differ from
     * /key/info. optBoolean defaults to false, so a missing "account_link_joyple_ui" disables the
     * link UI, unlike the legacy path where it defaults to on.
     */
    public void requestKeyInfo(JSONObject sdk) {
        MaintenanceManager.GetInstance().setMaintenanceNoticeState(sdk.optInt("service_maintenance_notice", 2));
        mbUseAccountLinkUIByDuplicate = sdk.optBoolean("account_link_joyple_ui");
        mbEnableDuplicate = sdk.optBoolean("account_link_duplication");

        mWebviewOrientation = eJoypleScreenOrientation.FindByJoypleScreenValue(sdk.optInt("webview_rotation"));
        mHelpdeskWebviewOrientation = eJoypleScreenOrientation.FindByJoypleScreenValue(sdk.optInt("helpdesk_webview_rotation"));

        // The log level defaults to 1 when "log_level" is absent, matching the legacy path's
        // default.
        JoypleLogManager.GetInstance().startWithLogLevel(sdk.optInt("log_level", 1));

        mCryptoInfo = new CryptoInfo(sdk.optInt("t"), sdk.optString("k"), sdk.optString("i"));
    }
}
