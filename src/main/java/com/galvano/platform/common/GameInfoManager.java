/*
 * Holds process-wide game and SDK settings in one lazily created instance and fetches the values
 * that come from the server. Initialize must run first: it stores the game code, client secret and
 * market, keeps the first context it is given (preferring the application context), and reads the
 * app version and a default language. Server calls cache their results in fields: the key-info
 * response fills the crypto info together with UI flags, webview orientations and the log level,
 * and the IP lookup fills the country code. SettingGoogleAdid chains an ad ID lookup, a hash
 * comparison against stored preferences, a crypto-info request and an encrypted upload.
 */
package com.galvano.platform.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.internal.JoypleScreenOrientation;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.CodecUtils;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInfoManager {
    private static final String TAG = JoypleUtil.GetClassTagName(GameInfoManager.class);

    /**
     * Holder idiom: the JVM creates INSTANCE on the first GetInstance call, and class loading
     * makes that creation thread-safe without locks.
     */
    private static final class GameInfoManagerHolder {
        public static final GameInfoManager INSTANCE = new GameInfoManager();
    }

    public static GameInfoManager GetInstance() { return GameInfoManagerHolder.INSTANCE; }

    /**
     * Set once by initializeContext and read from async callbacks, hence volatile; stays null
     * until Initialize is called with a non-null context.
     */
    private volatile Context    mMainContext = null;
    private int                 mGameCode   = -1;
    private String              mClientSecret = "";
    private Market              mMarket     = null;
    private String              mGameVer    = "";
    
    /**
     * Cache for RequestCrytInfo; cleared by Initialize and replaced on each successful key-info
     * response.
     */
    private CryptoInfo          mCryptoInfo = null;

    /**
     * Filled only by SettingGoogleAdid; blanked when tracking is disabled.
     */
    private String              mGoogleAdid = "";
    /**
     * Defaults to true until the ad ID lookup reports otherwise, so GetGoogleAdid returns the
     * stored ID before any lookup completes.
     */
    private boolean             mGoogleAdidTrackingEnabled = true;
    
    /**
     * May be set before Initialize; Initialize only fills it from the device when it is still
     * empty.
     */
    private String              mJoypleLanguage = "";

    /**
     * These two flags keep these defaults until requestKeyInfo overwrites them from the server
     * response.
     */
    private boolean             mbUseMaintenanceJoyplePopUpUI = false;
    private boolean             mbUseAccountLinkUIByDuplicate = true;

    private boolean             mbEnableNewPolicyUI = false;

    /**
     * Cache for RequestIpToNation; while it is empty, IsKorea can only match by MCC.
     */
    private String              mCountryCode = "";

    /**
     * Both orientations stay AUTO until a key-info response supplies values.
     */
    private JoypleScreenOrientation mWebviewOrientation = JoypleScreenOrientation.AUTO;
    private JoypleScreenOrientation mHelpdeskWebviewOrientation = JoypleScreenOrientation.AUTO;

    private boolean             mbIsChinaBuild = false;
    private boolean             mbEnableChineseRelaNameDuplicate = true;
    
    private boolean             mbIgnoreEula = false;
    private String              mKakaoPlayerId = "";

    private boolean             mbOneStoreIapRelease = true;

    /**
     * Can be called again to change code, secret and market, but the context from the first
     * successful call is kept.
     */
    public void Initialize(Context context, String secret, int gameCode, Market market) {
        mGameCode = gameCode;
        mClientSecret = secret;
        mMarket = market;
        // Dropping the cached keys makes the next RequestCrytInfo fetch fresh ones with the new
        // secret.
        mCryptoInfo = null;

        initializeContext(context);

        try {
            // versionName of this package; falls back to an empty string if the package manager
            // cannot find it.
            mGameVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mGameVer = "";
        }

        // A language set earlier through SetJoypleLanguage wins over the device language.
        if (TextUtils.isEmpty(mJoypleLanguage)) {
            mJoypleLanguage = DeviceUtilsManager.getDeviceLanguage(context);
        }
    }

    /**
     * Returns the cached keys synchronously when they are present and valid; otherwise the
     * callback fires later from the key-info request.
     */
    public void RequestCrytInfo(final JoypleResultCallback<CryptoInfo> callback) {
        if (mCryptoInfo != null && mCryptoInfo.IsValidCrypto()) {
            if (callback != null) {
                callback.onResult(JoypleResult.getSuccessResult(mCryptoInfo));
            }
            return;
        }

        requestKeyInfo(callback);
    }

    /**
     * GETs the community URL for this game code and language, so Initialize should run first or
     * gcode is sent as -1.
     */
    public void RequestCommunityUrl(final JoypleResultCallback<String> callback) {
        String url = JoypleServer.getInstance().getCommonServerUrl() + "/community/url";
        AbstractRequest.Builder httpBuilder = new AbstractRequest.Builder(url)
                .method(HttpMethod.GET)
                .addParameters("gcode", mGameCode)
                .addParameters("lan", mJoypleLanguage);

        JSONRequestRunner requestRunner = new JSONRequestRunner(httpBuilder);
        JoypleServerResponseHandler responseHandler = new JoypleServerResponseHandler(TAG + "getCommunityUrl",
                new JoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {
                        if (!result.isSuccess()) {
                            if (callback != null) {
                                callback.onResult(JoypleResult.getFailResult(result.getErrorCode(), result.getErrorMessage()));
                            }
                            return;
                        }

                        // optString yields an empty string when the response has no "url" field,
                        // and that is still passed on as a success.
                        String url = result.getContent().optString("url");
                        if (callback != null) {
                            callback.onResult(JoypleResult.getSuccessResult(url));
                        }
                    }
                });

        requestRunner.call(responseHandler);
    }

    /**
     * Looks up the country code from the device IP and caches it for later calls and for IsKorea.
     */
    public void RequestIpToNation(final JoypleResultCallback<String> callback) {
        // The cache is used only when a callback is given; with a null callback the request is
        // sent anyway and the result refreshes the cache.
        if (!ObjectUtils.isEmpty(mCountryCode) && callback != null) {
            callback.onResult(JoypleResult.getSuccessResult(mCountryCode));
            return;
        }

        String url = "https://branch.game-platform.example/code/country";

        AbstractRequest.Builder httpBuilder = new AbstractRequest.Builder(url)
                .method(HttpMethod.GET)
                .addParameters("ip", DeviceUtilsManager.getInstance().getLocalIpAddress());

        JSONRequestRunner requestRunner = new JSONRequestRunner(httpBuilder);
        requestRunner.call(new JoypleServerResponseHandler(TAG + "requestIpToNation", new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (result.isSuccess()) {
                    String code = result.getContent().optString("code");
    
                    // Caches the code even if it is empty, because optString returns "" for a
                    // missing field.
                    mCountryCode = code;
                    
                    if (callback != null) {
                        callback.onResult(JoypleResult.getSuccessResult(code));
                    }
                } else if (callback != null) {
                    callback.onResult(JoypleResult.getFailResult(result.getErrorCode(), result.getErrorMessage()));
                }
            }
        }));
    }
	
    /**
     * Reports the device's advertising ID for a user only when the hashed ad ID or user key
     * differs from the last successful report; every failure path logs and returns without a
     * callback.
     */
    public void SettingGoogleAdid(final String userKey) {
    	if (ObjectUtils.isEmpty(userKey)) {
    		JoypleLogger.d(TAG + "UserKey is empty!!!");
    		return;
    	}
    	
        // Checks by reflection that the Play Services ads library is present, so builds without it
        // skip the lookup rather than failing when the task's class is loaded.
        try {
        	Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        }
        catch(ClassNotFoundException e) {
        	JoypleLogger.d(TAG + "get google AdvertisingId failed");
        	return; 
        }

        // The task runs with mMainContext, so Initialize must have run before this.
        GoogleAdvertisingInfoAsyncTask task = new GoogleAdvertisingInfoAsyncTask();
        task.SetCallback(new JoypleResultCallback<JoyplePairResult<String, Boolean>>() {
			@Override
			public void onResult(JoypleResult<JoyplePairResult<String, Boolean>> result) {
				if (!result.isSuccess()) {
					JoypleLogger.d(TAG + "GoogleAdvertisingInfoAsyncTask failed");
					return;
				}
				
				// The first element is the ad ID; the second is true when the user has not limited
				// ad tracking.
				mGoogleAdid = result.getContent().GetFirst();
				mGoogleAdidTrackingEnabled = result.getContent().GetSecond();
				JoypleLogger.d(TAG + "Google Adid : %s, GoogleAdidTrackingEnabled : %s", mGoogleAdid, mGoogleAdidTrackingEnabled);
				
				// Nothing is reported without both an ad ID and a device ID.
				if (ObjectUtils.isEmpty(mGoogleAdid) || ObjectUtils.isEmpty(DeviceUtilsManager.getJoypleDeviceId(mMainContext))) {
					JoypleLogger.d(TAG + "Google Adid or androidId is empty!!");
					return;
				}

                // With tracking disabled the ID is blanked before hashing, so switching tracking
                // off changes the hash and triggers a new report.
                if (!mGoogleAdidTrackingEnabled) {
                    mGoogleAdid = "";
                }

                // Hashes are compared and stored instead of the raw ID and user key.
                final String hashAdid = CodecUtils.sha256hash(mGoogleAdid);
                final String preferenceAdid = JoypleSharedPreferenceManager.getHashAdvertisingId(mMainContext);
                final String hashUserKey = CodecUtils.sha256hash(userKey);
                final String preferenceUserKey = JoypleSharedPreferenceManager.getHashUserkey(mMainContext);
        	    
        	    // Both hashes must match the stored ones to skip the upload; a new user on the
        	    // same device, or a new ad ID, sends a fresh report.
        	    if (hashAdid.equals(preferenceAdid) && hashUserKey.equals(preferenceUserKey)) {
        	    	JoypleLogger.d(TAG + "preferenceAdid && preferenceUserKey && preferenceGoogleAdidTrackingEnabled equal!!");
        	    	return;
        	    }
				
				// The values are encrypted with the server-provided keys, fetched here when not
				// cached.
				RequestCrytInfo(new JoypleResultCallback<CryptoInfo>() {
					@Override
					public void onResult(JoypleResult<CryptoInfo> result) {
	                    try {
                            if (!result.isSuccess()) {
                                JoypleLogger.d(TAG + "RequestCrytInfo is failed");
                                return;
                            }
    
                            // User key, device ID and ad ID are each AES-encrypted with the same
                            // crypto info; the ad ID is sent as an empty string when tracking is
                            // off.
                            String encryptUserkey = CryptoUtil.AesEncryptWithCryptoInfo(userKey, result.getContent());
                            String encryptAndroidId = CryptoUtil.AesEncryptWithCryptoInfo(DeviceUtilsManager.getJoypleDeviceId(mMainContext), result.getContent());
                            String encryptAdid = mGoogleAdidTrackingEnabled
                                    ? CryptoUtil.AesEncryptWithCryptoInfo(mGoogleAdid, result.getContent())
                                    : "";
                            
                            JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.ADVERTISINGID_COLLECT_URI);
                            request.addParameter("c", GetInstance().GetClientSecret());
                            request.addParameter("userkey",  encryptUserkey);
                            request.addParameter("udid",  encryptAndroidId);
                            request.addParameter("adid",  encryptAdid);
                            // adid_state lets the server tell a disabled-tracking report (0) from
                            // a normal one (1).
                            request.addParameter("adid_state",  mGoogleAdidTrackingEnabled ? 1 : 0);
                            request.post(new JoypleAppResponse() {
    
                                @Override
                                public void onComplete(JSONObject data, Response response) throws JSONException {
                                	JoypleLogger.i(TAG + "collectAdvertisingId onComplete called");
                                    // Hashes are stored only after the server accepts the report,
                                    // so a failed upload is retried on the next call.
                                    JoypleSharedPreferenceManager.setHashAdvertisingId(mMainContext, hashAdid);
                                    JoypleSharedPreferenceManager.setHashUserkey(mMainContext, hashUserKey);
                                }
    
                                @Override
                                public void onError(Response response) {
                                    // Errors are only logged; the stored hashes stay unchanged.
                                    int errorCode = response.getAPIError().getErrorCode();
                                    String errorMsg = response.getAPIError().getErrorType();
                                    JoypleLogger.i(TAG + "collectAdvertisingId, errorCode:%d, errorMessage:%s", errorCode, errorMsg);
                                }
                            });

	                    } catch (Exception e) {
	                        // Any exception while encrypting or building the request is printed
	                        // and the report is dropped.
	                        e.printStackTrace();
	                    }
					}
				});
			}
		});
        // AsyncTask.execute must be called on the main thread; the callback above then runs on the
        // main thread as well.
        task.execute(mMainContext);
    }

    /**
     * Keeps the first non-null context, stored as its application context when one exists so an
     * Activity is not held; later calls change nothing.
     */
    private void initializeContext(Context context) {
        JoypleLogger.d(TAG + "applicationContext start");
        if (context != null && mMainContext == null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                JoypleLogger.d(TAG + "applicationContext not null");
            }
            else {
                JoypleLogger.d(TAG + "applicationContext is null");
            }

            mMainContext = applicationContext != null ? applicationContext : context;
        }
    }
    
    /**
     * POSTs the client secret to the common server; a successful response supplies the keys and
     * also the server-driven settings below.
     */
    private void requestKeyInfo(final JoypleResultCallback<CryptoInfo> callback) {
        JoypleLogger.d(TAG + "Request to requestKeyInfo");

        String url = JoypleServer.getInstance().getCommonServerUrl() + "/key/info";
        AbstractRequest.Builder httpBuilder = new AbstractRequest.Builder(url)
                .method(HttpMethod.POST)
                .addParameters("c", mClientSecret);

        JSONRequestRunner requestRunner = new JSONRequestRunner(httpBuilder);

        JoypleServerResponseHandler responseHandler = new JoypleServerResponseHandler(TAG + "requestKeyInfo",
                new JoypleResultCallback<JSONObject>() {

                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {
                        if (!result.isSuccess()) {
                            if (callback != null) {
                                callback.onResult(JoypleResult.getFailResult(result.getErrorCode(), result.getErrorMessage()));
                            }
                            return;
                        }
                    	
                        JSONObject cryptoJSON = result.getContent();

                        // optInt gives 0 when "joyple_notice_ui" is missing, so the maintenance
                        // pop-up stays off unless the server sends a non-zero value.
                        mbUseMaintenanceJoyplePopUpUI = cryptoJSON.optInt("joyple_notice_ui") != 0;
                        // With a default of 1, a missing "sdk_ui_account_link_flag" leaves the
                        // account link UI on; only an explicit 0 turns it off.
                        mbUseAccountLinkUIByDuplicate = cryptoJSON.optInt("sdk_ui_account_link_flag", 1) != 0;

                        // A missing rotation field is read as 0 and mapped through
                        // findByJoypleScreenValue.
                        mWebviewOrientation = JoypleScreenOrientation.findByJoypleScreenValue(cryptoJSON.optInt("webview_rotation"));
                        mHelpdeskWebviewOrientation = JoypleScreenOrientation.findByJoypleScreenValue(cryptoJSON.optInt("helpdesk_webview_rotation"));

                        // The server decides the log level; 1 is used when it sends none.
                        JoypleLogManager.getInstance().startWithLogLevel(cryptoJSON.optInt("aos_log_level", 1));
                        
                        // The crypto info is built from the "t", "k" and "i" fields and replaces
                        // any earlier cache.
                        mCryptoInfo = new CryptoInfo(
                                cryptoJSON.optInt("t"),
                                cryptoJSON.optString("k"),
                                cryptoJSON.optString("i"));

                        if (callback != null) {
                            callback.onResult(JoypleResult.getSuccessResult(mCryptoInfo));
                        }
                    }
                }
        );

        requestRunner.call(responseHandler);
    }

	/**
	 * True when the device MCC is "450"; otherwise compares the cached country code with "kr"
	 * ignoring case, which is false until RequestIpToNation has stored a code.
	 */
	public boolean IsKorea() {
        if (DeviceUtilsManager.getInstance().getMcc().equals("450")) {
            return true;
        }

        return mCountryCode.toLowerCase().equals("kr");
    }

    public Context GetMainContext() {
        return mMainContext;
    }

    public int GetGameCode() {
        return mGameCode;
    }

    public String GetClientSecret() {
        return mClientSecret;
    }

    public Market GetMarket() {
        return mMarket;
    }

    public String GetGameVer() {
        return mGameVer;
    }

    /**
     * Returns an empty string when the user has limited ad tracking, whatever ID was stored.
     */
    public String GetGoogleAdid() { return (mGoogleAdidTrackingEnabled) ? mGoogleAdid : ""; }

    /**
     * Calling this before Initialize keeps the device language from being used.
     */
    public void SetJoypleLanguage(String language) {
        mJoypleLanguage = language;
    }

    public String GetJoypleLanguage() {
        return mJoypleLanguage;
    }

    public boolean IsUseMaintenanceJoyplePopUpUi() {
        return mbUseMaintenanceJoyplePopUpUI;
    }

    public boolean IsUIAccountLinkByDuplicate() {
        return mbUseAccountLinkUIByDuplicate;
    }

    public void SetNewPolicyUi(boolean enable) {
        mbEnableNewPolicyUI = enable;
    }

    public boolean IsEnableNewPolicyUi() {
        return mbEnableNewPolicyUI;
    }

    public JoypleScreenOrientation GetWebviewOrientation() {
        return mWebviewOrientation;
    }
    public JoypleScreenOrientation GetHelpdeskWebviewOrientation() {
        return mHelpdeskWebviewOrientation;
    }

    public void SetChinaBuild(boolean isChina) {
        mbIsChinaBuild = isChina;
    }

    public boolean IsChinaBuild() {
        return mbIsChinaBuild;
    }

    public void SetUseChineseRealNameDuplicate(boolean allow) {
        mbEnableChineseRelaNameDuplicate = allow;
    }

    public boolean IsEnableChineseRelaNameDuplicate() {
        return mbEnableChineseRelaNameDuplicate;
    }
    
    public void SetIgnoreEula(boolean ignore) {
        mbIgnoreEula = ignore;
    }

    public boolean IsIgnoreEula() {
        return mbIgnoreEula;
    }
    
    public void SetKakaoPlayerId(String playerId) {
        mKakaoPlayerId = playerId;
    }
    
    public String GetKakaoPlayerId() {
        return mKakaoPlayerId;
    }

    public void SetOneStoreIapRelease(boolean onestore) {
        mbOneStoreIapRelease = onestore;
    }

    public boolean IsOneStoreIapRelease() {
        return mbOneStoreIapRelease;
    }

    /**
     * Only checks whether the branch URL contains "joyple-qa"; an empty or null URL counts as not
     * QA.
     */
    public boolean IsQAServer() {
        String branchUrl = JoypleServer.getInstance().getBranchUrl();
        if (ObjectUtils.isEmpty(branchUrl)) {
            return false;
        }

        if (branchUrl.contains("joyple-qa")) {
            return true;
        }

        return false;
    }
}
