/*
 * Single shared entry point for account features on Android. initialize stores the application
 * context and client secret and registers a token listener that restores the session whenever
 * TokenManager reports tokens. Each login or link method picks an AuthClient for an AuthType,
 * keeps it in currentAuthClient, shows a loading spinner and hides it in the wrapped callback.
 * logout, withdraw, requestVerityAccount, requestMergeAccount and onActivityResult act on that
 * same stored client, so they have effect only after a login or link call. UI flows start
 * activities looked up by class name and turn their result codes and extras into callback results.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.api.JoypleEvent;
import com.galvano.platform.account.api.JoypleEventReceiver;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.china.JoypleChinaManager;
import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.image.ImagePicker;
import com.galvano.platform.account.internal.JoypleAccountLogger;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.net.JoypleApp;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.ActivityResultHelper;
import com.galvano.platform.common.AuthType;
import com.galvano.platform.common.GameInfoManager;
import com.galvano.platform.common.GalvanoEvent;
import com.galvano.platform.common.GalvanoEventReceiver;
import com.galvano.platform.common.JoypleProxyActivity;
import com.galvano.platform.common.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;
import com.galvano.platform.common.JoypleSharedPreferenceManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.idp.IIdpAuthInfo;
import com.galvano.platform.common.idp.JoypleEmailAuthInfo;
import com.galvano.platform.common.internal.JoypleLoadingManager;
import com.galvano.platform.common.internal.JoypleStatusManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.permission.IPermissionCallback;
import com.galvano.platform.common.permission.JoyplePermissionException;
import com.galvano.platform.common.permission.JoyplePermissionHelper;
import com.galvano.platform.common.permission.PermissionStatus;
import com.galvano.platform.common.permission.RuntimePermissions;
import com.galvano.platform.common.policy.JoyplePolicyInfo;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtain the object only through getInstance; the state below is shared by every caller in the
 * process.
 */
public class Joyple {
    /**
     * Prefixed to every log message below by plain string concatenation before the format
     * arguments are applied.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(Joyple.class);

    /**
     * Both activity names are resolved with Class.forName at launch time, so a renamed or missing
     * class appears only at runtime as a ClassNotFoundException, which the launching methods
     * catch.
     */
    private static final String JOYPLE_CUSTOMER_ACTIVITY = "com.galvano.platform.account.ui.JoypleCustomerServiceActivity";
    private static final String JOYPLE_MAIN_ACTIVITY = "com.galvano.platform.account.ui.JoypleMainActivity";
    /**
     * Intent extra key read by the main activity; its value is the int from
     * JoypleUIType.getLoginUIType() and selects which screen opens.
     */
    public static final String JOYPLE_MAIN_UI_TYPE = "joyple_main_ui_type";

    /**
     * Mode flags passed to AuthClient.authorize: the first two log in, the last two connect an
     * extra account, and the ACCESS_TOKEN variants are used when the caller has already put an
     * "sns_access_token" into the client's extras.
     */
    public static final int AUTH_LOGIN_TYPE = 1;
    public static final int AUTH_LOGIN_ACCESS_TOKEN_TYPE = 2;
    public static final int AUTH_CONNECT_TYPE = 3;
    public static final int AUTH_CONNECT_ACCESS_TOKEN_TYPE = 4;

    /**
     * Written once by initializeStaticContext and read by every preference helper; volatile makes
     * the write visible to other threads, and it stays null until initialize runs.
     */
    private volatile static Context sContext;

    /**
     * Starts with only the email provider; registerAuthProviders replaces the whole array and
     * always keeps the email provider in slot 0.
     */
    private IIdpAuthInfo[] _IAuthProviders = new IIdpAuthInfo[] {
            new JoypleEmailAuthInfo()
    };

    /**
     * Last client chosen by a login or link call and replaced by the next one; logout, withdraw,
     * verify, merge and onActivityResult use it and treat null as not connected.
     */
    private AuthClient currentAuthClient;
    /**
     * Customer-service values set through setCustomerServiceInfo, which turns null into "", so the
     * getters below never return null.
     */
    private String _gameNickName = "";
    private String _gameServerName = "";
    private String _userFieldsJson = "";

    /**
     * Activity passed to the last initialize call, returned by getMainActivity.
     */
    private Activity _mainActivity;

    /**
     * Holder class: the JVM creates the instance on the first getInstance call and class
     * initialization makes that creation happen exactly once across threads.
     */
    private static final class JoypleHolder {
        public static final Joyple instance = new Joyple();
    }

    private Joyple() {
    }

    public static Joyple getInstance() {
        return JoypleHolder.instance;
    }


    /**
     * initialize
     * @param activity
     */
    public void initialize(Activity activity) {
        // Copies the common logger's level into the account logger before the two-argument
        // initialize runs, so logging during setup uses the same level.
        JoypleAccountLogger.setLogLevel(JoypleLogger.getLogLevel());
        initialize(activity, GameInfoManager.GetInstance().GetClientSecret());
    }

    /**
     * initialize
     * @param activity
     * @param clientSecret
     */
    public void initialize(Activity activity, String clientSecret) {
        // The activity, the context and the secret are stored before the empty check, so a failed
        // call still leaves them set; the check reads back through getClientSecret, which asks
        // TokenManager.
        _mainActivity = activity;
        initializeStaticContext(activity);
        setClientSecret(clientSecret);

        // An empty secret throws an unchecked JoypleRuntimeException, and in that case no token
        // listener is registered.
        if (ObjectUtils.isEmpty(getClientSecret())) {
            throw new JoypleRuntimeException("Joyple clientSecret is NULL.");
        }

        // TokenManager calls onToken with new tokens; the listener rebuilds the session from them.
        // The method is synchronized on the listener object, so two deliveries never restore at
        // the same time.
        setTokenListener(new TokenManager.TokenListener() {
            @Override
            public synchronized void onToken(String accessToken, String refreshToken) {
                JoypleSession.restoreSessionByTokenInfo(accessToken, refreshToken);
            }
        });
    }

    private void initializeStaticContext(Context context) {
        // Only the first non-null context is kept; later calls are ignored. The application
        // context is preferred so the stored reference is not tied to one activity's lifetime.
        if (context != null && sContext == null) {
            Context applicationContext = context.getApplicationContext();
            sContext = applicationContext != null ? applicationContext : context;
        }
    }

    /**
     * registerAuthProviders
     * @param authInfos
     */
    public void registerAuthProviders(IIdpAuthInfo... authInfos) {
        // A null argument keeps the current providers unchanged.
        if (authInfos == null)  return;

        // One slot more than the input for the email provider; providers with an empty ID are
        // skipped and i counts filled slots. Example: three inputs where the second has an empty
        // ID give a 4-slot array, i ends at 3, and the copy keeps email, first, third.
        IIdpAuthInfo[] T = new IIdpAuthInfo[authInfos.length + 1];
        T[0] = new JoypleEmailAuthInfo();

        int i = 1;
        for (IIdpAuthInfo info : authInfos) {
            if (!TextUtils.isEmpty(info.getAuthProviderId())) {
                T[i] = info;
                i++;
            }
        }

        // Trims the unused trailing slots so the array holds no nulls.
        _IAuthProviders = Arrays.copyOf(T, i);
    }

    /**
     * getIAuthProviders
     * @return
     */
    public IIdpAuthInfo[] getIAuthProviders() {
        // Returns the field itself, so a caller writing into the array changes what the lookups
        // below see.
        return _IAuthProviders;
    }

    /**
     * getAuthProvider
     * @param type
     * @return
     */
    public IIdpAuthInfo getAuthProvider(AuthType type) {
        // Linear scan; the first provider whose AuthType matches wins, and null means no provider
        // of that type is registered.
        for (IIdpAuthInfo provider : _IAuthProviders) {
            if (provider.getAuthType() == type) {
                return provider;
            }
        }
        return null;
    }

    /**
     * enableAuthProvider
     * @param type
     * @return
     */
    public boolean enableAuthProvider(AuthType type) {
        // Same scan as getAuthProvider but only reports presence: a type counts as enabled when
        // any registered provider has it.
        for (IIdpAuthInfo provider : _IAuthProviders) {
            if (provider.getAuthType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * showProfileByUI
     * @param activity
     * @param result
     */
    public void showProfileByUI(final Activity activity, final JoypleResultCallback<JProfileUIState> result) {
        // The profile is requested first; only on success is the main activity opened on the
        // account settings screen, and on failure no activity is started.
        Profile.requestProfile(activity, new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent type, JSONObject response) {

                try {
                    Class<?> cls = Class.forName(JOYPLE_MAIN_ACTIVITY);
                    Intent intent = new Intent(activity, cls);
                    Bundle extras = new Bundle();

                    extras.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.ACCOUNT_SETTING_UI.getLoginUIType());

                    intent.putExtras(extras);
                    // Result codes from that screen map to states: 15004 gives WITHDRAW, 15009
                    // gives DUPLICATE_ACCOUNT with the "data" string extra attached, and any other
                    // code gives CLOSED.
                    ActivityResultHelper.startActivityForResult(activity, 15002, intent, new ActivityResultHelper.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int intentResultCode, Intent data) {

                            JProfileUIState profileUIState;
                            switch (intentResultCode) {
                                case 15004:
                                    profileUIState = new JProfileUIState(JProfileUIState.UIStateType.WITHDRAW);
                                    break;

                                case 15009:
                                    profileUIState = new JProfileUIState(JProfileUIState.UIStateType.DUPLICATE_ACCOUNT);
                                    profileUIState.setUiStateData(data.getStringExtra("data"));
                                    break;

                                default:
                                    profileUIState = new JProfileUIState(JProfileUIState.UIStateType.CLOSED);
                                    break;
                            }

                            // An "error" bundle in the result intent takes priority: its errorCode
                            // and errorMsg become a fail result and the state chosen above is
                            // dropped.
                            if (data != null) {
                                if (data.hasExtra("error")) {
                                    Bundle errBundle = data.getBundleExtra("error");
                                    int errCode = errBundle.getInt("errorCode");
                                    String errMsg = errBundle.getString("errorMsg");

                                    result.onResult(JoypleResult.getFailResult(errCode, errMsg));
                                    return;
                                }
                            }

                            // Reached only without an error bundle, including when the result
                            // intent is null.
                            result.onResult(JoypleResult.getSuccessResult(profileUIState));
                        }
                    });

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailedEvent(JoypleEvent type, int errorCode, String description) {
                // The server's description is replaced by a localized generic message; only the
                // error code is passed through to the caller.
                String desc = LanguageDataAdapter.getInstance().getLocalizeString("ui_main_default_error");
                JoypleLogger.d(TAG + "Couldn't move to joyple main, session has been closed. errorCode = %d, errorType = %s", errorCode, desc);

                result.onResult(JoypleResult.getFailResult(errorCode, desc));
            }
        });
    }

    /**
     * ClickWrap 동의지 UI 표시
     * @param activity : Main 액티비티
     * @param callback : 성공 결과 반환
     */
    public void showClickWrap(Activity activity, JoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        // Delegates entirely to the policy manager, which owns the UI and the callback.
        JoyplePolicyManager.GetInstance().ShowClickWrap(activity, callback);
    }

    /**
     * CS센터 사용을 위한 세팅
     * @param nickName : 닉네임
     * @param gameServerName : 서버 명
     * @param userFields : 유저 필드 {"user_fields" : {"leveldetail":"레벨2", "user_money":"3천만원", "user_power":"3만", "unreadmail_count":"5"}}
     *                   예) userFields = new JSONObject(data);
     */
    public void setCustomerServiceInfo(String nickName, String gameServerName, String userFields) {
        // Null values become "" so getNickName, getServerName and getUserFields always return a
        // string; the values are only stored here.
        gameServerName = gameServerName == null ? "" : gameServerName;
        userFields = userFields == null ? "" : userFields;

        _gameNickName = nickName == null ? "" : nickName;
        _gameServerName = gameServerName;
        _userFieldsJson = userFields;
    }

    /**
     * Opens the customer-service screen with no encrypted id and no nickname, server or fields;
     * showCustomerServiceView turns those nulls into empty extras.
     */
    public void showCustomerServiceByUI(final Activity activity, final JoypleResultCallback<Void> callback) {
        showCustomerServiceView(activity, null, null, null, null, callback);
    }

    /**
     * Siloed 보안 요청 + CS 사용
     * @param nickname
     * @param server
     * @param userFields
     * @param callback
     */
    public void showCustomerServiceByUI(final Activity activity, final String nickname, final String server, final String userFields, final JoypleResultCallback<Void> callback) {
        // Without a locally cached user the screen still opens, with an empty id, and the error is
        // logged after the launch.
        JoypleUser user = Profile.getLocalUser();
        if (user == null) {
            showCustomerServiceView(activity, null, nickname, server, userFields, callback);
            JoypleLogger.e(TAG + "Do not call the requestProfile API yet. Must be called after requestProfile API call.");
            return;
        }

        final String userkey = user.getUserKey();
        // An empty user key is logged and the method returns; no screen is opened and the callback
        // is not called.
        if (ObjectUtils.isEmpty(userkey)) {
            JoypleLogger.e(TAG + "userkey is null... Call again after requestProfile API call");
            return;
        }

        // Asynchronously fetches crypto parameters; on success the user key is encrypted with them
        // and the result becomes the "uid" extra. A failed fetch passes its code and message on,
        // and any exception while encrypting or launching becomes -500 "Crypto Info error.".
        GameInfoManager.GetInstance().RequestCrytInfo(new JoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.getFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                try {
                    String communicationNo = CryptoUtil.AesEncryptWithCryptoInfo(userkey, result.getContent());
                    showCustomerServiceView(activity, communicationNo, nickname, server, userFields, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.getFailResult(-500, "Crypto Info error."));
                }
            }
        });
    }

    /**
     * Every optional value is normalized to "" so each extra is always present as a string.
     */
    private void showCustomerServiceView(final Activity activity, String communicationNo, final String nickname, final String server, final String userFields, final JoypleResultCallback<Void> callback) {
        communicationNo = TextUtils.isEmpty(communicationNo) ? "" : communicationNo;
        String name = TextUtils.isEmpty(nickname) ? "" : nickname;
        String serverName = TextUtils.isEmpty(server) ? "" : server;
        String fields = TextUtils.isEmpty(userFields) ? "" : userFields;

        try {
            Class<?> customerServiceCls = Class.forName(JOYPLE_CUSTOMER_ACTIVITY);
            Intent intent = new Intent(activity, customerServiceCls);

            Bundle extra = new Bundle();

            // The client secret, language and MCC are added from the shared managers on every
            // launch, alongside the caller's values.
            extra.putString("client_secret", getClientSecret());
            extra.putString("uid", communicationNo);
            extra.putString("lan", GameInfoManager.GetInstance().GetJoypleLanguage());
            extra.putString("mcc", DeviceUtilsManager.getInstance().getMcc());
            extra.putString("nickname", name);
            extra.putString("server", serverName);
            extra.putString("user_fields", fields);

            intent.putExtras(extra);

            // Request code 15017; whatever result code the screen returns, the caller receives a
            // success result.
            ActivityResultHelper.startActivityForResult(activity, 15017, intent, new ActivityResultHelper.ActivityResultListener() {
                @Override
                public void onActivityResult(int intentResultCode, Intent data) {
                    callback.onResult(JoypleResult.getSuccessResult());
                }
            });

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // A missing activity class is reported to the caller as -500 "not found class".
            callback.onResult(JoypleResult.getFailResult(-500, "not found class"));
        }

    }

    /**
     * 중국향 실명 인증 및 탈퇴한 실명 정보 확인
     */
    public void checkExistChineseRealName(Activity activity, final JoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        // The four China methods only forward to JoypleChinaManager, which performs the request
        // and calls the callback.
        JoypleChinaManager.GetInstance().CheckExistChineseRealName(activity, callback);
    }

    /**
     * 주민번호 체크 API
     * @param idNumber
     * @param callback
     */
    public void checkDuplicateExistChineseIDNumber(Activity activity, String idNumber, final JoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        JoypleChinaManager.GetInstance().CheckDuplicateExistChineseIDNumber(activity, idNumber, callback);
    }

    /**
     * 실명 등록
     * @param realName
     * @param idNumber
     */
    public void addChineseRealName(Activity activity, String realName, String idNumber, final JoypleResultCallback<String> callback) {
        JoypleChinaManager.GetInstance().AddChineseRealName(activity, realName, idNumber, callback);
    }

    /**
     * 중국향 실명 인증 UI 표시
     * @param activity
     * @param callback
     */
    public void showChineseRealNameAuthUI(Activity activity, final JoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        JoypleChinaManager.GetInstance().showChineseRealNameAuthUI(activity, callback);
    }

    /**
     * Client Error Log 서버로 전송
     * @param errorInfo
     */
    public void sendClientErrorToServer(String errorInfo) {
        // The error text must be valid JSON; otherwise the stack trace is printed and nothing is
        // sent.
        JSONObject errorJsonObj = null;
        try {
            errorJsonObj = new JSONObject(errorInfo);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Sent as a GUEST request with a JSON body holding the parsed object under "errorInfo";
        // the outcome is only logged and nothing is reported back to the caller.
        JoypleAppRequest request = new JoypleAppRequest(JoypleApp.BILLING_SERVER_LOG_URI);
        request.setRequestType(Request.RequestType.GUEST);
        request.setBodyType(Request.BodyType.JSON);

        request.addParameter("errorInfo", errorJsonObj);
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject data, Response response) throws JSONException {
                JoypleLogger.d(TAG + "clientErrorToServer() - onSuccess");
            }

            @Override
            public void onError(Response response) {
                JoypleLogger.d(TAG + "clientErrorToServer() - onFailed");
            }
        });

    }

    /**
     * 자동 로그인
     * @param authorizationCallback
     */
    public void login(final Activity activity, final JoypleSession.JoypleStatusCallback authorizationCallback) {
        // Auto login needs both a stored access token and a stored refresh token; otherwise the
        // callback gets ACCESS_FAILED with CLIENT_AUTO_LOGIN_FAIL right away and no spinner is
        // shown.
        if (!hasPreferencesToken()) {
            authorizationCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.CLIENT_AUTO_LOGIN_FAIL));
            return;
        }

        JoypleLoadingManager.getInstance().showProgress(activity);

        // The refresh-token client is selected and becomes currentAuthClient, so a later logout
        // goes through it.
        int authType = AuthType.REFRESH_TOKEN.getLoginType();
        currentAuthClient = AuthClient.getInstance(authType);
        currentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
                // The spinner is hidden before forwarding, so the caller's callback runs with the
                // progress UI already gone.
                JoypleLoadingManager.getInstance().hideProgress(activity);

                authorizationCallback.callback(session, state, exception);
            }
        });
    }

    /**
     * 로그인 (AuthType 기반)
     * @param authType : 로그인 수행할 AuthType
     * @param authorizationCallback
     */
    public void loginWithType(final Activity activity, AuthType authType, JoypleSession.JoypleStatusCallback authorizationCallback) {
        // AuthType.NONE is handled as auto login and needs stored tokens; every other type goes
        // straight to authorization.
        if(authType == AuthType.NONE && !hasPreferencesToken()) {
            authorizationCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.CLIENT_AUTO_LOGIN_FAIL));
            return;
        }

        JoypleLoadingManager.getInstance().showProgress(activity);

        currentAuthClient = AuthClient.getInstance(authType.getLoginType());
        currentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
                JoypleLoadingManager.getInstance().hideProgress(activity);
                authorizationCallback.callback(session, state, exception);
            }
        });
    }

    /**
     * 로그인 (AuthType 기반)
     * @param authType : 로그인 수행할 AuthType
     * @param snsAccessToken : 로그인 수행할 Idp의 accessToken
     * @param authorizationCallback
     */
    public void loginWithType(final Activity activity, AuthType authType, String snsAccessToken, JoypleSession.JoypleStatusCallback authorizationCallback) {
        // Same guard as the other overload; here the caller's IdP token is placed in the client's
        // extras before authorize so the client can read it in AUTH_LOGIN_ACCESS_TOKEN_TYPE mode.
        if(authType == AuthType.NONE && !hasPreferencesToken()) {
            authorizationCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.CLIENT_AUTO_LOGIN_FAIL));
            return;
        }

        currentAuthClient = AuthClient.getInstance(authType.getLoginType());

        Bundle extras = new Bundle();
        extras.putString("sns_access_token", snsAccessToken);
        currentAuthClient.setExtraData(extras);
        JoypleLoadingManager.getInstance().showProgress(activity);

        currentAuthClient.authorize(activity, AUTH_LOGIN_ACCESS_TOKEN_TYPE, new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
                JoypleLoadingManager.getInstance().hideProgress(activity);
                authorizationCallback.callback(session, state, exception);
            }
        });
    }

    /**
     * Email Login
     *
     * @param email
     * @param pw
     * @param authorizationCallback
     */
    public void loginWithEmail(final Activity activity, String email, String pw, final JoypleSession.JoypleStatusCallback authorizationCallback) {

        // The JOYPLE client receives the credentials as "email" and "pw" extras, which must be set
        // before authorize is called.
        currentAuthClient = AuthClient.getInstance(AuthType.JOYPLE.getLoginType());


        Bundle extras = new Bundle();
        extras.putString("email", email);
        extras.putString("pw", pw);

        currentAuthClient.setExtraData(extras);
        JoypleLoadingManager.getInstance().showProgress(activity);

        currentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
                JoypleLoadingManager.getInstance().hideProgress(activity);

                // Any exception forces ACCESS_FAILED whatever state the client reported; without
                // an exception the state is passed on unchanged.
                if (exception != null) {
                    authorizationCallback.callback(session, JoypleSession.State.ACCESS_FAILED, exception);
                } else {
                    authorizationCallback.callback(session, state, exception);
                }
            }
        });
    }

    /**
     * 회원 가입
     *
     * @param email
     * @param pw
     * @param authorizationCallback
     */
    public void loginWithJoin(final Activity activity, String email, String pw, final JoypleSession.JoypleStatusCallback authorizationCallback) {

        // Sign-up uses the JOIN client with the same extras layout and the same ACCESS_FAILED
        // override as loginWithEmail.
        currentAuthClient = AuthClient.getInstance(AuthType.JOIN.getLoginType());

        Bundle extras = new Bundle();
        extras.putString("email", email);
        extras.putString("pw", pw);

        currentAuthClient.setExtraData(extras);
        JoypleLoadingManager.getInstance().showProgress(activity);

        currentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
                JoypleLoadingManager.getInstance().hideProgress(activity);

                if (exception != null) {
                    authorizationCallback.callback(session, JoypleSession.State.ACCESS_FAILED, exception);


                } else {
                    authorizationCallback.callback(session, state, exception);
                }
            }
        });
    }

    /**
     * Kakao Login
     *
     * @param kakaoAccessToken
     * @param kakaoPlayerId
     * @param authorizationCallback
     */
    public void loginWithKakao(final Activity activity, String kakaoAccessToken, String kakaoPlayerId, final JoypleSession.JoypleStatusCallback authorizationCallback) {

        // Both the IdP token and the player id travel as extras under "sns_access_token" and
        // "kakao_player_id".
        currentAuthClient = AuthClient.getInstance(AuthType.KAKAO.getLoginType());

        Bundle extras = new Bundle();
        extras.putString("sns_access_token", kakaoAccessToken);
        extras.putString("kakao_player_id", kakaoPlayerId);

        currentAuthClient.setExtraData(extras);
        JoypleLoadingManager.getInstance().showProgress(activity);

        currentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
                JoypleLoadingManager.getInstance().hideProgress(activity);

                if (exception != null) {
                    authorizationCallback.callback(session, JoypleSession.State.ACCESS_FAILED, exception);
                } else {
                    authorizationCallback.callback(session, state, exception);
                }
            }
        });
    }

    /**
     * 로그인 UI 표시 (토큰 저장된 값 있으면 자동로그인 수행)
     * @param uiType
     * @param authorizationCallback
     */
    public void loginByUI(final Activity activity, JoypleUIType uiType, final JoypleSession.JoypleStatusCallback authorizationCallback) {
        // NONE means try auto login first: with stored tokens the call goes to login and no UI is
        // shown, otherwise the login screen is shown.
        if (uiType == JoypleUIType.NONE) {
            if (hasPreferencesToken()) {
                login(activity, authorizationCallback);
                return;

            } else {
                uiType = JoypleUIType.LOGIN_UI;
            }
        }

        try {
            // The status manager is notified before the class lookup, so listeners hear of it even
            // if the launch then fails.
            JoypleStatusManager.getInstance().notityStatus(JoypleStatusManager.Status.JOYPLE_AUTH_SHOW);

            Class<?> cls = Class.forName(JOYPLE_MAIN_ACTIVITY);
            Intent intent = new Intent(activity, cls);
            Bundle extras = new Bundle();
            extras.putInt(JOYPLE_MAIN_UI_TYPE, uiType.getLoginUIType());
            intent.putExtras(extras);

            // The ResultReceiver is bound to the main looper, so onReceiveResult and the caller's
            // callback run on the main thread.
            JoypleProxyActivity.RunJoypleActivity(activity, intent, new ResultReceiver(new Handler(Looper.getMainLooper())) {

                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // 15012 with "error_code" is a failure; for example error_code 7 with no
                    // "error_msg" gives an exception with message "" and API error code 7, and a
                    // missing code reads as -1. 15012 without it means the user cancelled. 15018
                    // gives a fixed -517 MAINTENANCE_ERROR, and every other code is reported as
                    // OPEN with no exception.
                    if (resultCode == 15012) {
                        if (resultData != null && resultData.containsKey("error_code")) {
                            // 실패했을 경우입니다
                            int errorCode = resultData.getInt("error_code", -1);
                            String errorMessage = resultData.getString("error_msg");
                            errorMessage = (errorMessage == null ? "" : errorMessage);

                            JoypleException exception = new JoypleException(errorMessage);
                            exception.setAPIError(JoypleException.getApiErrorJoypleObject(errorCode, errorMessage));

                            authorizationCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, exception);

                        } else {
                            // 취소했을 경우 입니다
                            authorizationCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.USER_LOGIN_CANCELED));
                        }

                    } else if (resultCode == 15018) {
                        JoypleException exception = new JoypleException("MAINTENANCE_ERROR");
                        exception.setAPIError(JoypleException.getApiErrorJoypleObject(-517, "MAINTENANCE_ERROR"));
                        authorizationCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, exception);

                    } else { // 성공일 경우입니다
                        authorizationCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.OPEN, null);
                    }
                }
            });

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 서비스 연동 UI 표시 (AuthType 기반)
     * @param authType 서비스연결 시 연결 할 계정의 AuthType
     * @param thirdConnectServiceCallback 서비스연결 성공 및 실패 콜백수신객채
     */
    public void linkServiceWithAuthType(final Activity activity, AuthType authType, final AuthClient.ThirdConnectServiceCallback thirdConnectServiceCallback) {
        // Success and failure reach the caller through the wrapped ThirdConnectServiceCallback;
        // each wrapper hides the spinner before delegating.
        JoypleLoadingManager.getInstance().showProgress(activity);

        currentAuthClient = AuthClient.getInstance(authType.getLoginType());
        currentAuthClient.setConnectServiceCallback(new AuthClient.ThirdConnectServiceCallback() {

            @Override
            public void success(JSONObject response) {
                JoypleLoadingManager.getInstance().hideProgress(activity);

                // 콜백수신객채에서 처리
                thirdConnectServiceCallback.success(response);
            }

            @Override
            public void failed(int code, String message) {
                JoypleLoadingManager.getInstance().hideProgress(activity);

                // 콜백수신객채에서 처리
                thirdConnectServiceCallback.failed(code, message);
            }
        });


        // The authorize callback hides the spinner again and forwards only failures that carry an
        // APIError; without an exception it reports nothing, since success comes through the
        // connect callback.
        currentAuthClient.authorize(activity, AUTH_CONNECT_TYPE, new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
                JoypleLoadingManager.getInstance().hideProgress(activity);

                if (exception != null) {
                    if (thirdConnectServiceCallback != null) {
                        JoypleAPIError error = exception.getAPIError();
                        if (error != null) {
                            thirdConnectServiceCallback.failed(error.getErrorCode(), error.getErrorType());
                        }
                    }
                }
            }
        });
    }

    /**
     * 서비스 연동 (AuthType 기반)
     * @param authType : 로그인 수행할 AuthType
     * @param snsAccessToken : 로그인 수행할 Idp의 accessToken
     * @param thirdConnectServiceCallback 서비스연결 성공 및 실패 콜백수신객채
     */
    public void linkServiceWithAuthType(final Activity activity, AuthType authType, String snsAccessToken, final AuthClient.ThirdConnectServiceCallback thirdConnectServiceCallback) {
        // This overload turns off the client's third-party link error dialog and puts the IdP
        // token into extras before authorizing in AUTH_CONNECT_ACCESS_TOKEN_TYPE mode.
        JoypleLoadingManager.getInstance().showProgress(activity);

        currentAuthClient = AuthClient.getInstance(authType.getLoginType());
        currentAuthClient.setShowThirdPartyLinkErrorDialog(false);
        currentAuthClient.setConnectServiceCallback(new AuthClient.ThirdConnectServiceCallback() {

            @Override
            public void success(JSONObject response) {
                JoypleLoadingManager.getInstance().hideProgress(activity);

                // 콜백수신객채에서 처리
                thirdConnectServiceCallback.success(response);
            }

            @Override
            public void failed(int code, String message) {
                JoypleLoadingManager.getInstance().hideProgress(activity);

                // 콜백수신객채에서 처리
                thirdConnectServiceCallback.failed(code, message);
            }
        });

        Bundle extras = new Bundle();
        extras.putString("sns_access_token", snsAccessToken);
        currentAuthClient.setExtraData(extras);

        // The authorize callback is empty, so the spinner is hidden only when the connect callback
        // reports success or failure.
        currentAuthClient.authorize(activity, AUTH_CONNECT_ACCESS_TOKEN_TYPE, new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
                // 결과는 ThirdConnectServiceCallback으로 전달된다
            }
        });
    }

    /**
     * 게스트 계정 연동 UI 표시
     * @param authorizationCallback
     */
    public void linkServiceWithGuestByUI(final Activity activity, final JoypleSession.JoypleStatusCallback authorizationCallback) {
        // Only guests may link; for others the call is logged and returns without calling the
        // callback.
        if (!isGuestUser()) {
            JoypleLogger.e(TAG + "linkServiceByUI API can be called only Guest");
            return;
        }

        // The session is rebuilt from stored tokens before the profile request, which needs it.
        JoypleSession.restoreSessionByTokenInfo();
        JoypleLoadingManager.getInstance().showProgress(activity);

        Profile.requestProfile(activity, new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent type, JSONObject response) {

                try {
                    Class<?> cls = Class.forName(JOYPLE_MAIN_ACTIVITY);
                    Intent intent = new Intent(activity, cls);
                    Bundle extras = new Bundle();
                    extras.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.GUEST_ACCOUNT_LINK_UI.getLoginUIType());
                    intent.putExtras(extras);

                    // Request code 15002; result 15012 means the user cancelled and is reported as
                    // ACCESS_FAILED, and any other result is reported as OPEN.
                    ActivityResultHelper.startActivityForResult(activity, 15002, intent, new ActivityResultHelper.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int intentResultCode, Intent data) {
                            JoypleLoadingManager.getInstance().hideProgress(activity);
                            if (intentResultCode == 15012) {
                                // 취소했을 경우 입니다
                                authorizationCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.USER_LOGIN_CANCELED));

                            } else { // 성공일 경우입니다
                                authorizationCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.OPEN, null);
                            }
                        }
                    });

                } catch (ClassNotFoundException e) {
                    // The spinner is hidden here too so it is not left on screen when the activity
                    // class cannot be found.
                    JoypleLoadingManager.getInstance().hideProgress(activity);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailedEvent(JoypleEvent type, int errorCode, String description) {
                JoypleLoadingManager.getInstance().hideProgress(activity);
                // A null description becomes "" before it is used as both the exception message
                // and the API error text.
                String errorMessage = (description == null ? "" : description);
                JoypleException exception = new JoypleException(errorMessage);
                exception.setAPIError(JoypleException.getApiErrorJoypleObject(errorCode, errorMessage));
                authorizationCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, exception);
            }
        });
    }

    /**
     * 지정된 연결 계정이 존재하는지 확인한다.
     * @param galvanoEventReceiver
     */
    public void requestVerityAccount(final Activity activity, final GalvanoEventReceiver galvanoEventReceiver) {
        // Needs a client from an earlier login or link; without one the receiver gets
        // VERIFY_SEARCH_ACCOUNT_FAILED with -500 at once.
        if (currentAuthClient == null) {
            galvanoEventReceiver.onFailedEvent(GalvanoEvent.VERIFY_SEARCH_ACCOUNT_FAILED, -500, "authClient not connected yet!");
            return;
        }

        JoypleLoadingManager.getInstance().showProgress(activity);
        // The wrapper only hides the spinner and passes each event through unchanged.
        currentAuthClient.requestVerityAccount(activity, new GalvanoEventReceiver() {
            @Override
            public void onSuccessEvent(GalvanoEvent type, JSONObject response) {
                JoypleLoadingManager.getInstance().hideProgress(activity);
                galvanoEventReceiver.onSuccessEvent(type, response);
            }

            @Override
            public void onFailedEvent(GalvanoEvent type, int errorCode, String description) {
                JoypleLoadingManager.getInstance().hideProgress(activity);
                galvanoEventReceiver.onFailedEvent(type, errorCode, description);
            }
        });
    }

    /**
     * 계정 머지 시작
     * @param mergeKey : QR 인증 코드
     * @param galvanoEventReceiver
     */
    public void requestMergeAccount(final Activity activity, String mergeKey, final GalvanoEventReceiver galvanoEventReceiver) {
        // Same guard as requestVerityAccount, reporting MERGE_ACCOUNT_FAILED; the merge key is
        // passed to the client unchanged.
        if (currentAuthClient == null) {
            galvanoEventReceiver.onFailedEvent(GalvanoEvent.MERGE_ACCOUNT_FAILED, -500, "authClient not connected yet!");
            return;
        }

        JoypleLoadingManager.getInstance().showProgress(activity);
        currentAuthClient.requestMergeAccount(activity, mergeKey, new GalvanoEventReceiver() {
            @Override
            public void onSuccessEvent(GalvanoEvent type, JSONObject response) {
                JoypleLoadingManager.getInstance().hideProgress(activity);
                galvanoEventReceiver.onSuccessEvent(type, response);
            }

            @Override
            public void onFailedEvent(GalvanoEvent type, int errorCode, String description) {
                JoypleLoadingManager.getInstance().hideProgress(activity);
                galvanoEventReceiver.onFailedEvent(type, errorCode, description);
            }
        });
    }

    /**
     * Email 관련 Operation
     * 이메일 중복 체크, 회원가입, 비밀번호 잊어버린 경우, 비밀번호 변경 체크, 비밀번호 변경
     *
     * @param emailOperationType
     * @param email
     * @param password
     * @param joypleEventReceiver
     */
    public void managementEmailAccount(Activity activity, EmailOperationType emailOperationType, String email, String password, JoypleEventReceiver joypleEventReceiver) {
        // Each case uses only the arguments it needs: the password cases ignore email, the
        // duplicate and find cases ignore password, and registration uses both. An unmatched type
        // does nothing, and the receiver is never called.
        switch (emailOperationType) {
            case EMAIL_CHANGE_PASSWORD: {
                Profile.requestEditPassword(activity, password, joypleEventReceiver);
                break;
            }
            case EMAIL_CHECK_PASSWORD: {
                Profile.requestCheckPassword(activity, password, joypleEventReceiver);
                break;
            }
            case EMAIL_DUPLICATE: {
                Profile.requestCheckExistAccount(activity, email, joypleEventReceiver);
                break;
            }
            case EMAIL_FIND_PASSWD: {
                Profile.requestFindPassword(activity, email, joypleEventReceiver);
                break;
            }
            case EMAIL_REGISTER: {
                Profile.requestEnrollAccount(activity, email, password, joypleEventReceiver);
                break;
            }
            default:
                break;
        }
    }


    /**
     * Looks through this app's declared content providers for authority packageName +
     * ".joyplefileprovider"; a missing package or an empty provider list gives false.
     */
    private boolean checkJoypleProvider(Activity activity) {
        boolean isExistProvider = false;

        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);

            ProviderInfo[] providerLists = packageInfo.providers;

            if (providerLists != null && providerLists.length != 0) {
                for (ProviderInfo data : providerLists) {
                    if (data.authority.equals(activity.getPackageName() + ".joyplefileprovider")) {
                        isExistProvider = true;
                        break;
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isExistProvider;
    }

    /**
     * Update Profile image
     *
     * @param updateProfileResultCallback
     */
    public void updateProfileImage(final Activity activity, final JoypleResultCallback<JSONObject> updateProfileResultCallback) {

        // Checks run in order and stop at the first failure: a null callback returns silently,
        // then a null activity, a missing context, a session that is not OPEN and a missing file
        // provider each return -500 with their own message.
        if (updateProfileResultCallback == null) {
            return;
        }

        if (activity == null) {
            updateProfileResultCallback.onResult(JoypleResult.getFailResult(-500, "Activity is empty"));
            return;
        }

        if (Joyple.getContext() == null) {
            updateProfileResultCallback.onResult(JoypleResult.getFailResult(-500, "Context is empty"));
            return;
        }

        if (JoypleSession.getState() != JoypleSession.State.OPEN) {
            updateProfileResultCallback.onResult(JoypleResult.getFailResult(-500, "Session is not opened"));
            return;
        }

        if (!checkJoypleProvider(activity)) {
            updateProfileResultCallback.onResult(JoypleResult.getFailResult(-500, "Joyple File Provider is not found"));
            return;
        }

        // Without read-storage permission the permission is requested and this method returns; on
        // approval the whole method runs again, so every check repeats before the picker opens. On
        // denial the exception's code and message are used, or -604 when no exception is given.
        if (!JoyplePermissionHelper.IsPermissionGranted(activity.getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE")) {
            JoyplePermissionHelper.RequestPermission(activity, "android.permission.READ_EXTERNAL_STORAGE", new IPermissionCallback() {
                @Override
                public void callback(PermissionStatus status, RuntimePermissions[] permissions, JoyplePermissionException e) {

                    if (status == PermissionStatus.USER_ALLOWED) {

                        Joyple.getInstance().updateProfileImage(activity, updateProfileResultCallback);

                    } else {
                        if (e != null) {
                            int erroCode = e.getErrorCode();
                            String errorMsg = e.getErrorMessage();

                            updateProfileResultCallback.onResult(JoypleResult.getFailResult(erroCode, errorMsg));

                        } else {
                            updateProfileResultCallback.onResult(JoypleResult.getFailResult(-604, "The User Denied Android Permission"));
                        }
                    }

                }
            });

            return;
        }

        // The picker reports through onPick: a failure passes its code and message to the caller,
        // and a success uploads the picked file and hands the upload result back unchanged.
        ImagePicker.getInstance().pickImage(activity, new ImagePicker.OnPickImageEventListner() {
            @Override
            public void onPick(boolean isSuccess, int code, String msg, File file) {

                if (isSuccess == false) {
                    JoypleLogger.d(msg);

                    updateProfileResultCallback.onResult(JoypleResult.getFailResult(code, msg));

                } else {
                    Profile.requestUpdateProfileImage(activity, file, new JoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            updateProfileResultCallback.onResult(result);
                        }
                    });
                }
            }
        });

    }

    /**
     * 로그아웃
     * @param callback
     */
    public void logout(final Activity activity, final JoypleSession.JoypleStatusCallback callback) {
        // A null callback throws at once, before any state is read.
        if (callback == null) {
            throw new JoypleRuntimeException("Session statusCallback is NULL.");
        }

        JoypleLogger.d(TAG + "%s ::::::logout", JoypleSession.getState());

        // The client is disconnected only when one exists and the session is not CLOSED; in every
        // other case the callback gets the current session and state with no exception.
        if (!ObjectUtils.isEmpty(currentAuthClient)) {
            if (!JoypleSession.getState().equals(JoypleSession.State.CLOSED)) {
                JoypleLoadingManager.getInstance().showProgress(activity);
                currentAuthClient.disconnect(activity, new JoypleSession.JoypleStatusCallback() {
                    @Override
                    public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
                        JoypleLoadingManager.getInstance().hideProgress(activity);
                        callback.callback(session, state, exception);
                    }
                });
                return;
            }
        }
        callback.callback(JoypleSession.getActiveSession(), JoypleSession.getState(), null);
    }

    /**
     * 회원탈퇴
     * @param callback
     */
    public void withdraw(final Activity activity, final JoypleSession.JoypleStatusCallback callback) {
        if (callback == null) {
            throw new JoypleRuntimeException("Session statusCallback is NULL.");
        }

        // Same guard as logout, but when there is no client or the session is CLOSED the method
        // returns without calling the callback.
        if (!ObjectUtils.isEmpty(currentAuthClient)) {
            if (!JoypleSession.getState().equals(JoypleSession.State.CLOSED)) {
                JoypleLoadingManager.getInstance().showProgress(activity);
                currentAuthClient.withdraw(activity, new JoypleSession.JoypleStatusCallback() {
                    @Override
                    public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
                        JoypleLoadingManager.getInstance().hideProgress(activity);
                        callback.callback(session, state, exception);
                    }
                });
            }
        }
    }

    /**
     * 게스트 리셋
     * @param activity
     * @param resultCallback
     */
    public void resetGuest(final Activity activity, final JoypleResultCallback<Void> resultCallback) {
        JoypleLoadingManager.getInstance().showProgress(activity);

        // Sent as an AUTHORIZATION request to the guest-reset endpoint, so it goes out with the
        // current session's credentials.
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.GUEST_RESET);
        request.setRequestType(Request.RequestType.AUTHORIZATION);
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject data, Response response) throws JSONException {
                JoypleLoadingManager.getInstance().hideProgress(activity);

                // Local data is cleared and the session expired before success is reported, so the
                // caller already sees the logged-out state in its callback.
                JoypleData.getInstance().clear();
                JoypleSession.expires();
                resultCallback.onResult(JoypleResult.getSuccessResult());
            }

            @Override
            public void onError(Response response) {
                JoypleLoadingManager.getInstance().hideProgress(activity);

                // A response without an APIError is reported with the BAD_REQUEST template's code
                // and type.
                JoypleAPIError apiError = response.getAPIError();
                if (apiError == null) {
                    apiError = JoypleException.getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST);
                }
                resultCallback.onResult(JoypleResult.getFailResult(apiError.getErrorCode(), apiError.getErrorType()));
            }
        });

    }


    /**
     * 게스트 존재 여부 확인용
     * @param resultCallback
     */
    public void checkExistGuest(final Activity activity, final JoypleResultCallback<Boolean> resultCallback) {
        JoypleLoadingManager.getInstance().showProgress(activity);

        Map<String, Object> params = new HashMap<>();
        // login_type 1 is sent as the only parameter of a COMMON request.
        params.put("login_type", 1);

        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.ACCOUNT_CHECK_URI);
        request.setRequestType(Request.RequestType.COMMON);
        request.setParameter(params);
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject data, Response response) throws JSONException {
                JoypleLoadingManager.getInstance().hideProgress(activity);

                // optInt gives 0 when "game_exists" is absent, so only a value of exactly 1
                // reports true.
                int exist = data.optInt("game_exists");
                resultCallback.onResult(JoypleResult.getSuccessResult(exist == 1));
            }

            @Override
            public void onError(Response response) {
                JoypleLoadingManager.getInstance().hideProgress(activity);

                JoypleAPIError apiError = response.getAPIError();
                if (apiError == null) {
                    apiError = JoypleException.getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST);
                }
                resultCallback.onResult(JoypleResult.getFailResult(apiError.getErrorCode(), apiError.getErrorType()));
            }
        });
    }

    /**
     * onActivityResult
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        JoypleLogger.d(TAG + "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);

        // The result goes to the current auth client and, if the request code is one of the
        // picker's, also to the image picker, so both can see the same result.
        if (currentAuthClient != null) {
            currentAuthClient.onActivityResult(activity, requestCode, resultCode, data);
        }

        if (ImagePicker.isImagePickerResult(requestCode)) {
            ImagePicker.getInstance().onImagePickResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns null until initialize has run with a non-null activity.
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * Runs the task at once on the main thread; from any other thread it is posted to a
     * main-looper Handler and runs later.
     */
    private final void runOnUiThread(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            new Handler(mainLooper).post(runnable);
        }
    }

    /**
     * The listener is registered on the shared TokenManager, so a later call replaces the listener
     * set by initialize.
     */
    private final void setTokenListener(final TokenManager.TokenListener listener) {
        TokenManager.getInstance().setTokenListener(listener);
    }

    /**
     * 로그인 정보 저장
     * @param authType
     */
    public void setAuthType(AuthType authType) {
        // Stored in shared preferences through sContext, so initialize must have run first.
        JoypleSharedPreferenceManager.setLoginType(sContext, authType);
    }

    /**
     * 마지막으로 접속 한 login type 가져오기
     *
     * @return AuthType
     */
    public AuthType getAuthType() {
        // Reads the stored login type and converts it back through AuthType.valueOf.
        return AuthType.valueOf(JoypleSharedPreferenceManager.getLoginType(sContext));
    }

    /**
     * 현재 접속 된 login type 가져오기
     *
     * @return AuthType
     */
    public AuthType getCurrentAuthType() {
        // Gives the stored login type only while an active session is open; otherwise it returns
        // null even if a type is stored.
        if (JoypleSession.getActiveSession() != null && JoypleSession.getActiveSession().isOpened()) {
            return getAuthType();
        }
        return null;
    }

    public Activity getMainActivity() {
        return _mainActivity;
    }

    /**
     * accessToken
     * @return
     */
    public String getAccessToken() {
        // The three token getters below read TokenManager's in-memory values, unlike
        // hasPreferencesToken, which reads shared preferences.
        return TokenManager.getInstance().getAccessToken();
    }

    /**
     * refreshToken
     * @return
     */
    public String getRefreshToken() {
        return TokenManager.getInstance().getRefreshToken();
    }

    /**
     * hasToken
     * @return
     */
    public boolean hasToken() {
        return TokenManager.getInstance().hasToken();
    }

    /**
     * hasPreferencesToken
     * @return
     */
    public boolean hasPreferencesToken() {
        // Both stored tokens must be non-empty; for example, a stored access token with an empty
        // refresh token gives false, which sends login to the failure path.
        if (ObjectUtils.isEmpty(JoypleSharedPreferenceManager.getAccessToken(sContext)) ||
                ObjectUtils.isEmpty(JoypleSharedPreferenceManager.getRefreshToken(sContext))) {
            return false;
        }

        return true;
    }

    /**
     * pushToken
     * @return
     */
    public String getPushToken() {
        return TokenManager.getInstance().getPushToken();
    }

    /**
     * pushToken
     * @param pushToken
     */
    public void setPushToken(String pushToken) {
        TokenManager.getInstance().setPushToken(pushToken);
    }

    /**
     * clientSecret
     * @return
     */
    public String getClientSecret() {
        // The secret lives in TokenManager; initialize sets it and then checks that it is not
        // empty.
        return TokenManager.getInstance().getClientSecret();
    }

    /**
     * clientSecret
     * @param clientSecret
     */
    public void setClientSecret(String clientSecret) {
        TokenManager.getInstance().setClientSecret(clientSecret);
    }

    //region EULA

    /**
     * isAllowedEULA
     * @return
     */
    public boolean isAllowedEULA() {
        // The agreement status is read twice, once for the log line and once for the return value.
        JoypleLogger.d(TAG + "Joyple  isAllowedEULA::::%s", JoypleSharedPreferenceManager.getAgreementStatus(getContext()));
        return JoypleSharedPreferenceManager.getAgreementStatus(getContext());
    }

    /**
     * isAllowedEULA
     */
    public void setAllowedEULA(boolean isAllowed) {
        JoypleSharedPreferenceManager.setAgreementStatus(getContext(), isAllowed);
    }

    /**
     * isAleadyLogin
     * @return
     */
    public boolean isAlreadyLogin() {
        return JoypleSharedPreferenceManager.getAlreadyLoginStatus(getContext());
    }

    /**
     * isAleadyLogin
     */
    public void setAlreadyLogin(boolean isAlreadyLogin) {
        JoypleSharedPreferenceManager.setAlreadyLoginStatus(getContext(), isAlreadyLogin);
    }

    //EULA 프로세스 예외 처리
    public void setIgnoreEURA(boolean isIgnore) {
        // The ignore flag is held by GameInfoManager, not by this class's preferences.
        GameInfoManager.GetInstance().SetIgnoreEula(isIgnore);
    }

    //EULA 프로세스 예외 처리
    public boolean isIgnoreEURA() {
        return GameInfoManager.GetInstance().IsIgnoreEula();
    }
    //endregion

    /**
     * 닉네임 정보 가져오기
     * @return
     */
    public String getNickName() {
        return _gameNickName;
    }

    /**
     * 서버정보 가져오기
     * @return
     */
    public String getServerName() {
        return _gameServerName;
    }

    /**
     * 유저 필드 가져오기
     * @return
     */
    public String getUserFields() {
        return _userFieldsJson;
    }

    public boolean isGuestUser() {
        // With no stored tokens the stored guest flag is also cleared to false, as a side effect
        // of this read; otherwise the stored flag is returned.
        if (!hasPreferencesToken()) {
            JoypleSharedPreferenceManager.setIsGuest(getContext(), false);
            return false;
        }

        return JoypleSharedPreferenceManager.getIsGuest(getContext());
    }

    @Override
    public String toString() {
        // Shows only the in-memory access token, wrapped in braces.
        String info = "accessToken:" + TokenManager.getInstance().getAccessToken();
        return "{" + info + "}";
    }

}
