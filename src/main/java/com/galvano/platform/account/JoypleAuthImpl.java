/*
 * Provides one shared entry point for account work: login in several forms, account linking,
 * logout, withdrawal, guest reset, existence checks, profile image upload, and opening the account
 * and customer-service screens. Most operations create an AuthClient for the chosen AuthType,
 * store it in mCurrentAuthClient, show a loading indicator, delegate to that client, and hide the
 * indicator before passing the result to the caller's callback. requestVerifyAccount,
 * requestMergeAccount, logout, withdraw and onActivityResult reuse whichever client was stored
 * last, so a login or link call has to run first. loginByUI and showProfileByUI use the
 * mbAsyncJoypleUI flag, through flagStartAsync and flagEndAsync, to refuse a second screen while
 * one is open. A few requests go straight to the server through JoypleAppRequest or
 * JSONRequestRunner and do not use the auth client.
 */
package com.galvano.platform.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.AuthClient;
import com.galvano.platform.account.core.EmailOperationType;
import com.galvano.platform.account.core.JProfileUIState;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.JoypleUIType;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.account.core.china.JoypleChinaManager;
import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.internal.JoypleAccountLogger;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.image.JoypleMideaStore;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.permission.IPermissionCallback;
import com.galvano.platform.common.permission.JoyplePermissionException;
import com.galvano.platform.common.permission.JoyplePermissionHelper;
import com.galvano.platform.common.permission.PermissionStatus;
import com.galvano.platform.common.permission.RuntimePermissions;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.user.JoypleUserImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through GetInstance. The instance fields are shared by every caller, so a
 * login started from one place replaces the client that another place may still rely on.
 */
public class JoypleAuthImpl {

    /**
     * Extras key for the int from JoypleUIType.getLoginUIType() that loginByUI, showProfileByUI
     * and linkServiceWithGuestByUI put on the intent for the main activity class.
     */
    public static final String JOYPLE_MAIN_UI_TYPE = "joyple_main_ui_type";

    /**
     * Monitor object that flagStartAsync and flagEndAsync lock, so that checking and setting
     * mbAsyncJoypleUI happen as one step.
     */
    private final Object mAsyncJoypleUILock = new Object();
    /**
     * True from a successful flagStartAsync until flagEndAsync. setAsyncJoypleUI also writes it
     * directly.
     */
    private boolean mbAsyncJoypleUI = false;
    /**
     * Client from the most recent login or link call. It stays null until one of them runs, and
     * the methods that need it return -500 "authClient not connected yet!" while it is null.
     */
    private AuthClient mCurrentAuthClient = null;

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleAuthImpl.class);

    /**
     * Initialization-on-demand holder. INSTANCE is built when GetInstance first touches this
     * class, and JVM class initialization runs that construction once, even with concurrent
     * callers.
     */
    private static final class JoypleAuthImplHolder {
        static final JoypleAuthImpl INSTANCE = new JoypleAuthImpl();
    }

    public static JoypleAuthImpl GetInstance() {
        return JoypleAuthImplHolder.INSTANCE;
    }

    /**
     * Copies the common logger's level into the account logger and gives TokenManager the game's
     * client secret. The context argument is not read.
     */
    public void initialize(Context context) {
        JoypleAccountLogger.setLogLevel(JoypleLogger.getLogLevel());
        TokenManager.getInstance().setClientSecret(JoypleGameInfoManager.GetInstance().getClientSecret());
    }

    /**
     * Reads the in-memory active JoypleSession, whereas isAlreadyLogin and hasAccessToken read
     * values stored in shared preferences.
     */
    public boolean isLoggedIn() {
        return JoypleSession.getActiveSession().isOpened();
    }

    public boolean isAlreadyLogin(Activity currentActivity) {
        return JoypleSharedPreferenceManager.getAlreadyLoginStatus(currentActivity);
    }

    /**
     * True only when both the stored access token and the stored refresh token are non-empty; if
     * either is missing the result is false. login, loginByUI and isGuestUser use this as their
     * gate.
     */
    public boolean hasAccessToken(Activity currentActivity) {
        return ((!ObjectUtils.isEmpty(JoypleSharedPreferenceManager.getAccessToken(currentActivity))) && !ObjectUtils.isEmpty(JoypleSharedPreferenceManager.getRefreshToken(currentActivity)));
    }

    /**
     * Returns an empty string instead of null when no session is open, so callers can use the
     * value without a null check.
     */
    public String getAccessToken() {
        if (isLoggedIn()) return TokenManager.getInstance().getAccessToken();
        return "";
    }

    public String getRefreshToken() {
        if (isLoggedIn()) {
            return TokenManager.getInstance().getRefreshToken();
        }
        return "";
    }

    /**
     * Side effect: when the stored token pair is incomplete, the stored guest flag is reset to
     * false before returning. A guest flag left from an earlier session therefore cannot report
     * true without tokens.
     */
    public boolean isGuestUser(Activity currentActivity) {
        if (!hasAccessToken(currentActivity)) {
            JoypleSharedPreferenceManager.setIsGuest(currentActivity, false);
            return false;
        }
        return JoypleSharedPreferenceManager.getIsGuest(currentActivity);
    }

    /**
     * Returns null when the session is not opened, so callers must handle a null AuthType.
     */
    public AuthType getCurrentAuthType() {
        if (JoypleSession.getActiveSession().isOpened()) {
            return JoypleSession.getLoginType();
        }
        return null;
    }

    /**
     * Forwards the three values unchanged to JoypleGameInfoManager. No validation is done here.
     */
    public void setCustomerServiceInfo(String server, String charactor, String level) {
        JoypleGameInfoManager.GetInstance().setCustomerValue(server, charactor, level);
    }

    /**
     * Picks one of two paths depending on whether a local user profile is loaded. Without one, the
     * screen opens at once with an empty uid. With one, crypto info is fetched first and the user
     * key is sent encrypted as uid.
     */
    public void showCustomerServiceByUI(final Activity activity, final String gameNickName, final String gameServerName, final String userFieldsJson,
                                 final IJoypleResultCallback<Void> callback) {

        // The screen opens before the error is logged. In this branch the caller's callback comes
        // only from showCustomerServiceView.
        if (JoypleUserImpl.GetInstance().getLocalUser() == null) {
            showCustomerServiceView(activity, "", gameNickName, gameServerName, userFieldsJson, callback);
            JoypleLogger.e(TAG + "Do not call the requestProfile API yet. Must be called after requestProfile API call.");
        } else {
            // Asynchronous fetch. A failure passes its own error code and message through
            // unchanged.
            JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
                @Override
                public void onResult(JoypleResult<CryptoInfo> result) {
                    if (!result.isSuccess()) {
                        callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    } else {
                        // The local user is read again inside the callback instead of being
                        // captured earlier. An empty key ends the flow with -500 and the screen is
                        // not shown.
                        final String userKey = JoypleUserImpl.GetInstance().getLocalUser().getUserKey();
                        if (ObjectUtils.isEmpty(userKey)) {
                            JoypleLogger.e(TAG + "userkey is null... Call again after requestProfile API call");
                            callback.onResult(JoypleResult.GetFailResult(-500, "userkey is null... Call again after requestProfile API call"));
                            return;
                        }
                        try {
                            // The screen receives only the encrypted form of the user key. Any
                            // exception from encryption becomes -500 "Crypto Info error."
                            String uid = CryptoUtil.AesEncryptWithCryptoInfo(userKey, result.getContent());
                            showCustomerServiceView(activity, uid, gameNickName, gameServerName, userFieldsJson, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onResult(JoypleResult.GetFailResult(-500, "Crypto Info error."));
                        }
                    }
                }
            });
        }
    }

    /**
     * Auto-login from stored tokens. With no full token pair it fails at once with -514
     * "CLIENT_AUTO_LOGIN_FAIL", before any progress indicator is shown or any client is created.
     */
    public void login(final Activity activity, final IJoypleResultCallback<Void> callback) {
        final boolean hasAccessToken = hasAccessToken(activity);
        if ( !hasAccessToken ) {
            callback.onResult(JoypleResult.GetFailResult(-514,"CLIENT_AUTO_LOGIN_FAIL"));
            return;
        }

        JoypleLoadingManager.GetInstance().showProgress(activity);
        // The client is stored before authorize runs so that onActivityResult calls made during
        // authorization reach it.
        mCurrentAuthClient = AuthClient.getInstance(AuthType.AUTO_LOGIN);

        // The literal 1 has the same value as AUTH_LOGIN_TYPE. The progress indicator is hidden on
        // both success and failure before the result goes to the caller.
        mCurrentAuthClient.authorize(activity, 1, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * AUTO_LOGIN goes to login(), which means it shares the stored-token check and its -514
     * failure.
     */
    public void loginWithType(final Activity activity, AuthType authType, final IJoypleResultCallback<Void> callback) {
        if ( authType == AuthType.AUTO_LOGIN ) {
            login(activity, callback);
            return;
        }
        // AuthClient.getInstance can throw JoypleRuntimeException for a type it cannot serve. Its
        // message is returned as -500, and mCurrentAuthClient keeps its previous value.
        try {
            mCurrentAuthClient = AuthClient.getInstance(authType);
        } catch (JoypleRuntimeException e) {
            callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
            return;
        }

        // Progress is shown only after a client exists, so the early failure above never leaves an
        // indicator on screen.
        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.authorize(activity, 1, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Token-based variant. The caller's provider access token goes to the client as extra data,
     * and authorize receives 2, the value of AUTH_LOGIN_ACCESS_TOKEN_TYPE. Here getInstance is not
     * wrapped, so a JoypleRuntimeException reaches the caller.
     */
    public void loginWithType(final Activity activity, AuthType authType, String snsAccessToken, final IJoypleResultCallback<Void> callback) {
        if ( authType == AuthType.AUTO_LOGIN ) {
            login(activity, callback);
            return;
        }
        mCurrentAuthClient = AuthClient.getInstance(authType);
        Bundle bundle = new Bundle();
        bundle.putString("sns_access_token", snsAccessToken);
        // setExtraData must come before authorize so the client can read "sns_access_token" during
        // authorization.
        mCurrentAuthClient.setExtraData(bundle);
        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.authorize(activity, 2, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Email login: the credentials are put in a bundle under "email" and "pw", and the client gets
     * it before authorize with mode 1.
     */
    public void loginWithEmail(final Activity activity, String email, String password, final IJoypleResultCallback<Void> callback) {
        mCurrentAuthClient = AuthClient.getInstance(AuthType.EMAIL);
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("pw", password);
        mCurrentAuthClient.setExtraData(bundle);
        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.authorize(activity, 1, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Account creation and login in one step. The id is stored under the same "email" key that
     * loginWithEmail uses, together with "pw".
     */
    public void loginWithJoin(final Activity activity, String id, String password, final IJoypleResultCallback<Void> callback) {
        mCurrentAuthClient = AuthClient.getInstance(AuthType.JOIN);
        Bundle bundle = new Bundle();
        bundle.putString("email", id);
        bundle.putString("pw", password);
        mCurrentAuthClient.setExtraData(bundle);
        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.authorize(activity, 1, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Provider login with a token the caller already holds. The token goes under
     * "sns_access_token" and the profile id under "kakao_player_id". The mode is still 1, not the
     * 2 used by the token overload of loginWithType.
     */
    public void loginWithKakao(final Activity activity, String accessToken, String profileId, final IJoypleResultCallback<Void> callback) {
        mCurrentAuthClient = AuthClient.getInstance(AuthType.KAKAO);
        Bundle bundle = new Bundle();
        bundle.putString("sns_access_token", accessToken);
        bundle.putString("kakao_player_id", profileId);
        mCurrentAuthClient.setExtraData(bundle);
        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.authorize(activity, 1, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Opens the main activity on its login screen unless AUTO_LOGIN was asked for and tokens are
     * stored. loginUI is read only for that check; the intent always carries LOGIN_UI.
     */
    public void loginByUI(final Activity activity, JoypleUIType loginUI, final IJoypleResultCallback<Void> callback) {

        if ( loginUI == JoypleUIType.AUTO_LOGIN && hasAccessToken(activity) ) {
            login(activity, callback);
            return;
        }

        // flagStartAsync calls this callback synchronously. If another guarded screen is open, the
        // caller gets -500 "Joyple UI is already open!!!" and nothing is launched.
        flagStartAsync(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if( !result.isSuccess() ) {
                    callback.onResult(result);
                    return;
                }

                try {
                    // The status listeners are told the auth UI is showing before the activity
                    // class is looked up.
                    JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.JOYPLE_AUTH_SHOW);

                    // The activity is found by name at runtime. If the lookup fails, the catch
                    // below clears the flag so later screens are not blocked.
                    Class<?> cls = Class.forName(JOYPLE_MAIN_ACTIVITY);
                    Intent intent = new Intent(activity, cls);
                    Bundle mBundle = new Bundle();
                    mBundle.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.LOGIN_UI.getLoginUIType());
                    intent.putExtras(mBundle);

                    // Only onActivityResult does anything. The permission and creation hooks are
                    // left empty on purpose.
                    JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {

                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        }

                        @Override
                        public void onCreate(Activity activity, Bundle savedInstanceState) {
                        }

                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            // The flag is cleared before the result code is examined, for every
                            // code. This means the caller's callback is free to open another
                            // guarded screen.
                            flagEndAsync();
                            // Codes 15010 and 15011 mean success; 15012 means failure; 15018
                            // becomes -517 "MAINTENANCE_ERROR". Any other code clears the flag but
                            // never calls the callback.
                            switch (resultCode) {
                                case 15010:
                                case 15011:
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                    break;
                                case 15012:
                                    // Failure details come from the extras when present. For
                                    // example, extras holding error_code 7 and no error_msg give
                                    // GetFailResult(7, ""). Without the key the result is -501
                                    // "USER_LOGIN_CANCELED".
                                    if ((data != null) && (data.getExtras() != null) && data.getExtras().containsKey("error_code")) {

                                        // The key was already checked, so the default -1 shows up
                                        // only when the stored value is not an int.
                                        int errorCode = data.getExtras().getInt("error_code", -1);
                                        String errorMsg = data.getExtras().getString("error_msg");
                                        if ( errorMsg == null ) errorMsg = "";
                                        callback.onResult(JoypleResult.GetFailResult(errorCode, errorMsg));
                                    } else {
                                        callback.onResult(JoypleResult.GetFailResult(-501, "USER_LOGIN_CANCELED"));
                                    }

                                    break;
                                case 15018:
                                    callback.onResult(JoypleResult.GetFailResult(-517, "MAINTENANCE_ERROR"));
                                    break;
                                default:
                                    break;
                            }

                        }
                    });

                } catch (ClassNotFoundException e) {
                    // The flag is released so a later call can open a screen. The caller's
                    // callback is not called on this path.
                    e.printStackTrace();
                    flagEndAsync();
                }
            }
        });
    }


    /**
     * Fetches the profile first and opens the account-settings screen only if that fetch succeeds.
     * The screen's outcome is reported as a JProfileUIState.
     */
    public void showProfileByUI(final Activity activity, final IJoypleResultCallback<JProfileUIState> callback) {

        flagStartAsync(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if( !result.isSuccess() ) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                // The true argument here matches the hideProgress(activity, true) call below,
                // which must keep the same argument.
                JoypleLoadingManager.GetInstance().showProgress(activity, true);

                Joyple.User.RequestProfile(activity, new IJoypleResultCallback<JoypleProfile>() {

                    @Override
                    public void onResult(JoypleResult<JoypleProfile> result) {

                            // The flag is cleared once the profile request returns, before the
                            // settings activity starts. It guards only the fetch, not the time the
                            // screen is open.
                            flagEndAsync();
                            JoypleLoadingManager.GetInstance().hideProgress(activity, true);
                            // The caller keeps the server's error code, but the message is
                            // replaced by the localized default string. The original message is
                            // only logged.
                            if (!result.isSuccess()) {
                                String errorMessage = LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error");
                                JoypleLogger.d(TAG + "Couldn't move to joyple main, session has been closed. errorCode = %d, errorType = %s, errorMessage = %s",
                                        result.getErrorCode(), result.getErrorMessage(), errorMessage);
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), errorMessage));
                                return;
                            }

                            try {

                                Class<?> cls = Class.forName(JOYPLE_MAIN_ACTIVITY);
                                Intent intent = new Intent(activity, cls);
                                Bundle mBundle = new Bundle();
                                mBundle.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.ACCOUNT_SETTING_UI.getLoginUIType());
                                intent.putExtras(mBundle);

                                // Started with request code 15002. The listener converts the
                                // activity's result code into a UI state.
                                ActivityResultHelper.startActivityForResult(activity, 15002, intent, new ActivityResultHelper.ActivityResultListener() {
                                    @Override
                                    public void onActivityResult(int resultCode, Intent data) {
                                        JProfileUIState state = null;
                                        // 15004 maps to WITHDRAW, and 15009 maps to
                                        // DUPLICATE_ACCOUNT with the "data" string extra attached.
                                        // Every other code, including normal back navigation, maps
                                        // to CLOSED.
                                        switch (resultCode) {
                                            case 15004:
                                                state = new JProfileUIState(JProfileUIState.UIStateType.WITHDRAW);
                                                break;
                                            case 15009:
                                                state = new JProfileUIState(JProfileUIState.UIStateType.DUPLICATE_ACCOUNT);
                                                state.setUiStateData(data.getStringExtra("data"));
                                                break;
                                            default:
                                                state = new JProfileUIState(JProfileUIState.UIStateType.CLOSED);
                                                break;
                                        }

                                        // If there is an "error" bundle, it wins over the state:
                                        // the caller gets that errorCode and errorMsg, and the
                                        // state computed above is dropped.
                                        if ((data != null) && data.hasExtra("error")) {
                                            Bundle bundle = data.getBundleExtra("error");
                                            int errorCode = bundle.getInt("errorCode");
                                            String errorMsg = bundle.getString("errorMsg");
                                            callback.onResult(JoypleResult.GetFailResult(errorCode, errorMsg));
                                        } else {
                                            callback.onResult(JoypleResult.GetSuccessResult(state));
                                        }
                                    }
                                });

                            } catch (ClassNotFoundException e1) {
                                e1.printStackTrace();
                                // The lookup failure is reported as -500 with the exception
                                // message. The flag was already cleared above.
                                callback.onResult(JoypleResult.GetFailResult(-500, e1.getMessage()));
                            }
                    }
                });
            }
        });

    }

    /**
     * Links another sign-in provider to the current account. The new client replaces
     * mCurrentAuthClient, so later logout or withdraw calls go through it.
     */
    public void linkServiceWithAuthType(final Activity activity, AuthType authType, final IJoypleResultCallback<Void> callback) {

        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient = AuthClient.getInstance(authType);
        mCurrentAuthClient.linkService(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Token-based linking. The client's own error dialog for third-party link failures is turned
     * off before linking, so errors reach the caller only through the callback.
     */
    public void linkServiceWithAuthType(final Activity activity, AuthType authType, String snsAccessToken,
                                 final IJoypleResultCallback<Void> callback) {

        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient = AuthClient.getInstance(authType);
        mCurrentAuthClient.setShowThirdPartyLinkErrorDialog(false);
        mCurrentAuthClient.linkServiceBySnsToken(activity, snsAccessToken, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Same call as EMAIL_REGISTER in managementEmailAccount. No AuthClient is involved, so
     * mCurrentAuthClient does not change.
     */
    public void linkServiceWithEmail(Activity activity, String email, String password, IJoypleResultCallback<Void> callback) {
        Profile.requestEnrollAccount(activity, email, password, callback);
    }

    /**
     * Only for guest users. Anyone else gets -400 and the screen is not opened. The session is
     * rebuilt from stored tokens and the profile is fetched before the link screen starts.
     */
    public void linkServiceWithGuestByUI(final Activity activity, final IJoypleResultCallback<Void> callback) {

        if (!isGuestUser(activity)) {
            JoypleLogger.e(TAG + "linkServiceByUI API can be called only Guest");
            callback.onResult(JoypleResult.GetFailResult(-400, "Not found API resource path."));
            return;
        }

        // Rebuilds the active session from stored token info so that requestProfile can run, since
        // a guest may have tokens but no opened session.
        JoypleSession.restoreSessionByTokenInfo();
        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleUserImpl.GetInstance().requestProfile(activity, new IJoypleResultCallback<JoypleProfile>() {
            @Override
            public void onResult(JoypleResult<JoypleProfile> result) {
                // Unlike showProfileByUI, this forwards the server's own error message. The
                // localized default is only written to the log.
                if (!result.isSuccess()) {
                    JoypleLoadingManager.GetInstance().hideProgress(activity);
                    String errorMessage = LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error");
                    JoypleLogger.d(TAG + "Couldn't move to joyple main, session has been closed. errorCode = %d, errorType = %s, errorMessage = %s",
                            result.getErrorCode(), result.getErrorMessage(), errorMessage);
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                try {
                    Class<?> cls = Class.forName(JOYPLE_MAIN_ACTIVITY);
                    Intent intent = new Intent(activity, cls);
                    Bundle mBundle = new Bundle();
                    mBundle.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.GUEST_ACCOUNT_LINK_UI.getLoginUIType());
                    intent.putExtras(mBundle);

                    // The progress indicator stays up while the link screen is open and is hidden
                    // when it returns. Result code 15012 means -501 cancel; every other code
                    // counts as success.
                    ActivityResultHelper.startActivityForResult(activity, 15002, intent, new ActivityResultHelper.ActivityResultListener() {

                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            JoypleLoadingManager.GetInstance().hideProgress(activity);
                            if ( resultCode == 15012) {
                                callback.onResult(JoypleResult.GetFailResult(-501, "USER_LOGIN_CANCELED"));
                            } else {
                                callback.onResult(JoypleResult.GetSuccessResult());
                            }
                        }
                    });
                } catch (ClassNotFoundException e) {
                    // The indicator is hidden, but the caller's callback is not called on this
                    // path.
                    JoypleLoadingManager.GetInstance().hideProgress(activity);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Needs the client from an earlier login or link call, because this verifies the account held
     * by that same client.
     */
    public void requestVerifyAccount(final Activity activity, final IJoypleResultCallback<JSONObject> callback) {
        if (mCurrentAuthClient == null) {
            callback.onResult(JoypleResult.GetFailResult(-500, "authClient not connected yet!"));
            return;
        }

        JoypleLoadingManager.GetInstance().showProgress(activity);
        // The call uses the client's method requestVerityAccount, spelled as it is there. The
        // progress indicator wraps the request.
        mCurrentAuthClient.requestVerityAccount(activity, new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Merges into the account identified by mergeLoginPlayId through the stored client. A null
     * client fails with -500 and shows no indicator.
     */
    public void requestMergeAccount(final Activity activity, String mergeLoginPlayId, final IJoypleResultCallback<Void> callback) {
        if (mCurrentAuthClient == null) {
            callback.onResult(JoypleResult.GetFailResult(-500, "authClient not connected yet!"));
            return;
        }

        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.requestMergeAccount(activity, mergeLoginPlayId, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Sends each operation type to one Profile request, passing only what that request uses: the
     * duplicate check and password reset take the email, and the check and change calls take the
     * password. Any other value returns without calling the callback.
     */
    public void managementEmailAccount(Activity activity, EmailOperationType requestMethodType, String email, String password, IJoypleResultCallback<Void> callback) {

        switch (requestMethodType) {
            case EMAIL_DUPLICATE:
                Profile.requestCheckExistAccount(activity, email, callback);
                break;
            case EMAIL_REGISTER:
                Profile.requestEnrollAccount(activity, email, password, callback);
                break;
            case EMAIL_FIND_PASSWD:
                Profile.requestFindPassword(activity, email, callback);
                break;
            case EMAIL_CHECK_PASSWORD:
                Profile.requestCheckPassword(activity, password, callback);
                break;
            case EMAIL_CHANGE_PASSWORD:
                Profile.requestEditPassword(activity, password, callback);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: the session must be open, then a client must be stored. With no session
     * the message is "This service requires login!!" even if no client exists either.
     */
    public void logout(final Activity activity, final IJoypleResultCallback<Void> callback) {
        if (!JoypleSession.getActiveSession().isOpened()) {
            callback.onResult(JoypleResult.GetFailResult(-500, "This service requires login!!"));
            return;
        }

        if (mCurrentAuthClient == null) {
            callback.onResult(JoypleResult.GetFailResult(-500, "authClient not connected yet!"));
            return;
        }

        JoypleLogger.d(TAG + "%s ::::::logout", JoypleSession.getState());
        JoypleLoadingManager.GetInstance().showProgress(activity);
        // disconnect runs on the client from the last login or link call, which may be a different
        // provider than the one the session was opened with.
        mCurrentAuthClient.disconnect(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Same two preconditions and order as logout. The withdrawal is done by the stored client.
     */
    public void withdraw(final Activity activity, final IJoypleResultCallback<Void> callback) {
        if (!JoypleSession.getActiveSession().isOpened()) {
            callback.onResult(JoypleResult.GetFailResult(-500, "This service requires login!!"));
            return;
        }

        if (mCurrentAuthClient == null) {
            callback.onResult(JoypleResult.GetFailResult(-500, "authClient not connected yet!"));
            return;
        }

        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.withdraw(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * POSTs the guest-reset endpoint as an authorization-type request. Success clears local
     * JoypleData and expires the session before it is reported, so the caller already sees a
     * logged-out state.
     */
    public void resetGuest(final Activity activity, final IJoypleResultCallback<Void> callback) {

        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.GUEST_RESET);
        request.setRequestType(Request.RequestType.AUTHORIZATION);
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject data, Response response) throws JSONException {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                JoypleData.getInstance().clear();
                JoypleSession.expires();

                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onError(Response response) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                JoypleAPIError error = response.getAPIError();
                // A response without a parsed API error gets the BAD_REQUEST template, so the
                // callback always gets a code. The error type, not a message, becomes the failure
                // message.
                if ( error == null ) {
                    error = JoypleException.getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST);
                }

                callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorType()));
            }
        });
    }

    /**
     * Asks the common API whether a game account exists for login_type 1. The progress indicator
     * is hidden on both branches before the callback runs.
     */
    public void checkExistGuest(final Activity activity, final IJoypleResultCallback<Boolean> callback) {
        JoypleLoadingManager.GetInstance().showProgress(activity);
        Map<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("login_type", 1);

        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.ACCOUNT_CHECK_URI);
        request.setRequestType(Request.RequestType.COMMON);
        request.setParameter(parameters);
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject data, Response response) throws JSONException {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                // optInt returns 0 when the field is missing, so the result is true only for
                // game_exists == 1. For example, 0, 2 or a missing field all give false.
                boolean exist = (data.optInt("game_exists") == 1);
                callback.onResult(JoypleResult.GetSuccessResult(exist));
            }

            @Override
            public void onError(Response response) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                JoypleAPIError error = response.getAPIError();
                if ( error == null ) {
                    error = JoypleException.getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST);
                }

                callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorType()));
            }
        });
    }

    /**
     * GET to the common server's /user/services with the game code and the device id as jdid. No
     * activity or progress indicator is involved, so it can run without UI.
     */
    public void checkExistUserWithJdid(final IJoypleResultCallback<ExistUser> callback) {
        String commonUrl = JoypleServer.getInstance().getCommonServerUrl();
        String url = commonUrl + "/user/services";
        AbstractRequest.Builder requestBuilder = new AbstractRequest.Builder(url)
                .method(HttpMethod.GET)
                .addParameters("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameters("jdid", DeviceUtilsManager.GetInstance().getDeviceId());

        JSONRequestRunner runner = new JSONRequestRunner(requestBuilder);

        runner.call(new JoypleServerResponseHandler(TAG + "CheckExistUserWithJdid", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // Error -100 is not treated as a failure. For example, -100 still yields a success
                // holding an ExistUser built from the result content, while -500 is passed through
                // as a failure.
                if( !result.isSuccess() && result.getErrorCode() != -100 ) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                callback.onResult(JoypleResult.GetSuccessResult(new ExistUser(result.getContent())));
            }
        }));
    }

    /**
     * Pass-through to JoypleChinaManager. This and the next three methods add no checks of their
     * own.
     */
    public void checkExistChineseRealName(final Activity activity, final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        JoypleChinaManager.GetInstance().CheckExistChineseRealName(activity, callback);
    }

    public void checkDuplicateExistChineseIDNumber(final Activity activity, final String idNumber, final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        JoypleChinaManager.GetInstance().CheckDuplicateExistChineseIDNumber(activity, idNumber, callback);
    }

    public void addChineseRealName(final Activity activity, final String ID, final String IDNumber, final IJoypleResultCallback<String> callback) {
        JoypleChinaManager.GetInstance().AddChineseRealName(activity, ID, IDNumber, callback);
    }

    public void showChineseRealNameAuthByUI(final Activity activity, final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        JoypleChinaManager.GetInstance().showChineseRealNameAuthUI(activity, callback);
    }

    /**
     * Runs a chain: session check, file-provider check, storage permission, image pick, crop, then
     * upload. The first failing step ends the chain and its error goes to the caller.
     */
    public void updateProfileImage(final Activity activity, final IJoypleResultCallback<JSONObject> callback) {
        if (!JoypleSession.getActiveSession().isOpened()) {
            callback.onResult(JoypleResult.GetFailResult(-500, "Session is not opened"));
            return;
        }

        // The crop step appears to need a file provider declared in the app manifest, so a missing
        // one fails with -500 before any permission is requested.
        if (!checkJoypleProvider(activity)) {
            callback.onResult(JoypleResult.GetFailResult(-500, "Joyple File Provider is not found"));
            return;
        }

        // Asks for the READ_EXTERNAL_STORAGE runtime permission before opening the picker.
        JoyplePermissionHelper.RequestPermission(activity, "android.permission.READ_EXTERNAL_STORAGE", new IPermissionCallback() {
            @Override
            public void callback(PermissionStatus status, RuntimePermissions[] permissions, JoyplePermissionException error) {
                // Any status other than USER_ALLOWED fails. The helper's error is passed on if
                // there is one; otherwise the result is -604.
                if (status != PermissionStatus.USER_ALLOWED) {
                    if (error != null) {
                        int errorCode = error.getErrorCode();
                        String errorMessage = error.getErrorMessage();
                        callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
                    } else {
                        callback.onResult(JoypleResult.GetFailResult(-604, "The User Denied Android Permission"));
                    }
                } else {
                    JoypleMideaStore.GetInstance().pickImage(activity, new IJoypleResultCallback<Uri>() {
                        @Override
                        public void onResult(JoypleResult<Uri> result) {
                            if (!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                            } else {
                                Uri pickedImage = result.getContent();
                                // The picked image Uri is cropped into a File, and that File is
                                // what gets uploaded.
                                JoypleMideaStore.GetInstance().requestCrop(activity, pickedImage, new IJoypleResultCallback<File>() {
                                    @Override
                                    public void onResult(JoypleResult<File> result) {
                                        if (!result.isSuccess()) {
                                            callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                        } else {
                                            // The upload's JSON result is passed to the caller as
                                            // it is.
                                            Profile.requestUpdateProfileImage(activity, result.getContent(), new IJoypleResultCallback<JSONObject>() {
                                                @Override
                                                public void onResult(JoypleResult<JSONObject> result) {
                                                    callback.onResult(result);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets the screen-open flag directly without going through the lock. Setting it to true makes
     * loginByUI and showProfileByUI refuse until it is cleared.
     */
    public void setAsyncJoypleUI(boolean asyncHold) {
        mbAsyncJoypleUI = asyncHold;
    }

    /**
     * Forwards activity results to the current client so it can finish provider flows it started.
     * It does nothing while no client is stored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        JoypleLogger.d(TAG + "onActivityResult requestCode:" +  requestCode + " resultCode:" + resultCode);
        if (mCurrentAuthClient != null) {
            mCurrentAuthClient.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Builds the customer-service intent from the client secret, uid, language, MCC, nickname,
     * server and user-fields JSON. It is started with request code 15017, and any result code is
     * reported as success.
     */
    private void showCustomerServiceView(Activity activity, String uid, String nickname, String server, String userFieldsJson, final IJoypleResultCallback<Void> callback) {
        try {
            Class<?> cls = Class.forName(JOYPLE_CUSTOMER_ACTIVITY);
            Intent intent = new Intent(activity, cls);
            Bundle mBundle = new Bundle();
            mBundle.putString("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret());
            mBundle.putString("uid", uid);
            mBundle.putString("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());
            mBundle.putString("mcc", DeviceUtilsManager.GetInstance().getMcc());
            mBundle.putString("nickname", nickname);
            mBundle.putString("server", server);
            mBundle.putString("user_fields", userFieldsJson);
            intent.putExtras(mBundle);

            ActivityResultHelper.startActivityForResult(activity, 15017, intent, new ActivityResultHelper.ActivityResultListener() {

                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            });
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // If the activity class cannot be found by name, the caller gets -500 "not found
            // class".
            callback.onResult(JoypleResult.GetFailResult(-500, "not found class"));
        }
    }

    /**
     * Looks for a content provider whose authority is the package name plus ".joyplefileprovider".
     * For example, package "com.example.game" must declare authority
     * "com.example.game.joyplefileprovider".
     */
    private boolean checkJoypleProvider(Activity activity) {
        PackageInfo packageInfo;
        try {
            // GET_PROVIDERS is needed to fill the providers field. A package with no declared
            // providers returns false.
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] pInfos = packageInfo.providers;

            if (pInfos == null || pInfos.length == 0)
                return false;

            for (ProviderInfo pInfo : pInfos) {
                if (pInfo.authority.equals(activity.getPackageName() + ".joyplefileprovider")) {
                    return true;
                }
            }

            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks and sets the flag in one locked step, so two concurrent callers cannot both succeed.
     * The callback runs while the lock is held, before this method returns.
     */
    private void flagStartAsync(IJoypleResultCallback<Void> callback) {
        synchronized ( mAsyncJoypleUILock ) {
            if ( mbAsyncJoypleUI ) {
                callback.onResult(JoypleResult.GetFailResult(-500, "Joyple UI is already open!!!"));
                return;
            }

            mbAsyncJoypleUI =  true;
            JoypleLogger.d(TAG + "Staring async Joyple UI");
            callback.onResult(JoypleResult.GetSuccessResult());
        }
    }

    /**
     * Clears the flag under the same lock so the change is seen by a flagStartAsync on another
     * thread.
     */
    private void flagEndAsync() {
        synchronized ( mAsyncJoypleUILock ) {
            JoypleLogger.d(TAG + "Ending async Joyple UI");
            mbAsyncJoypleUI = false;
        }
    }


    /**
     * Mode values. login and the loginWith methods pass the literals 1 and 2 to authorize, which
     * equal the first two constants.
     */
    public static final int AUTH_LOGIN_TYPE = 1;
    public static final int AUTH_LOGIN_ACCESS_TOKEN_TYPE = 2;
    public static final int AUTH_CONNECT_TYPE = 3;
    public static final int AUTH_CONNECT_ACCESS_TOKEN_TYPE = 4;

    /**
     * Both activity names are resolved with Class.forName. Renaming or moving those classes breaks
     * the lookup at runtime, not at compile time.
     */
    private static final String JOYPLE_CUSTOMER_ACTIVITY = "com.galvano.platform.account.ui.JoypleCustomerServiceActivity";
    private static final String JOYPLE_MAIN_ACTIVITY = "com.galvano.platform.account.ui.JoypleMainActivity";
}
