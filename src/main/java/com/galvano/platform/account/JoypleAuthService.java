/*
 * Runs user sign-in, account linking, logout, withdrawal and the related account screens for the
 * SDK, as a single shared instance. Most login and link methods ask AuthClient.getAuthClientByType
 * for a client matching an AuthType and store it in mCurrentAuthClient. They may attach a Bundle
 * of credentials, show a progress indicator, call authorize or linkService, and hide the indicator
 * before passing the result on. requestVerifyAccount, requestMergeAccount, logout and withdraw
 * reuse that stored client and fail with -540 until a login or link call has set it. loginByUI and
 * showProfileByUI first claim a lock-guarded "UI open" flag through flagStartAsync, so a second
 * launch fails instead of stacking screens. The remaining methods send HTTP requests directly or
 * hand off to the profile, user, China, media, message and game-service managers.
 */
package com.galvano.platform.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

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
import com.galvano.platform.account.model.JoypleAdInformaionPolicy;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.PGSUserInfo;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.ui.JoypleCustomerServiceActivity;
import com.galvano.platform.account.ui.JoypleMainActivity;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.internal.image.JoypleMediaStore;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.message.JoypleMessageService;
import com.galvano.platform.playgame.JoypleGooglePlayGameService;
import com.galvano.platform.user.JoypleUserService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 유저의 로그인 상태 및 로그인 정보를 관리하고 각종 로그인 기능을 제공하는 Class. <br/>
 *
 */
public class JoypleAuthService {
    /**
     * Log tag. Messages are appended to it directly, and it also prefixes every
     * ServerResponseHandler label so each request can be traced to its method.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleAuthService.class);
    /**
     * JOYPLE_MAIN_UI_TYPE
     */
    public static final String JOYPLE_MAIN_UI_TYPE = "joyple_main_ui_type";

    /**
     * Modes passed as the second argument of AuthClient.authorize. AUTH_LOGIN_TYPE is used by
     * plain and credential-carrying logins, and also doubles as the login_type parameter of
     * checkExistGuest. AUTH_LOGIN_ACCESS_TOKEN_TYPE is used only by the loginWithType overload
     * that supplies an SNS token.
     */
    public static final int AUTH_LOGIN_TYPE = 1;
    public static final int AUTH_LOGIN_ACCESS_TOKEN_TYPE = 2;
    public static final int AUTH_CONNECT_TYPE = 3;
    public static final int AUTH_CONNECT_ACCESS_TOKEN_TYPE = 4;

    /**
     * Client from the most recent login or link call. It is assigned before authorize or
     * linkService runs, so a failed attempt still replaces the previous client. Nothing in this
     * class sets it back to null, and the verify, merge, logout and withdraw calls read it.
     */
    private AuthClient mCurrentAuthClient;
    /**
     * Cache filled by the last fully parsed requestUserKeyByPGS response. It stays null until then
     * and is read by getPGSUserInfoByUserKey.
     */
    private List<PGSUserInfo> mGetPGSUserInfos;

    /**
     * Monitor guarding mbAsyncJoypleUI in flagStartAsync and flagEndAsync, so the check and the
     * set happen as one step across threads.
     */
    private final Object mAsyncJoypleUILock = new Object();
    /**
     * True while a flagStartAsync caller holds the UI slot. setAsyncJoypleUI writes it without
     * taking the lock.
     */
    private boolean mbAsyncJoypleUI = false;

    /**
     * Marks the ad-consent dialog as acknowledged, so showKRAgreeAdPushUI returns success without
     * showing it again. The logout callback resets it, so the dialog can appear again after the
     * next login.
     */
    private boolean mbShowKRAdPush = false;

    /**
     * Holder-class singleton. INSTANCE is built the first time GetInstance touches the holder, and
     * JVM class initialisation makes that creation happen once, even under concurrent first calls.
     */
    private static final class JoypleAuthImplHolder {
        static final JoypleAuthService INSTANCE = new JoypleAuthService();
    }

    /**
     * JoypleAuthService 객체를 가져옵니다.
     *
     * @return JoypleAuthService 객체
     */
    public static JoypleAuthService GetInstance() {
        return JoypleAuthImplHolder.INSTANCE;
    }

    /**
     * JoypleAuthService 객체를 초기화한다.
     */
    public void initialize() {
        // TokenManager receives the client secret as it stands when this method runs. A secret
        // changed later in JoypleGameInfoManager is not seen until initialize is called again.
        TokenManager.getInstance().setClientSecret(JoypleGameInfoManager.GetInstance().getClientSecret());
    }

    /**
     * 유저가 JOYPLE 서버와 연결되어 있는지 YES/NO를 리턴
     *
     * @return 연결 되어 있으면 true
     */
    public boolean isLoggedIn() {
        // Reflects only the live session state. Stored tokens alone do not make this true;
        // hasAccessToken checks those instead.
        return JoypleSession.getActiveSession().isOpened();
    }

    /**
     * 유저가 이전에 사용한적이 있는지 YES/NO를 리턴
     *
     * @return 과거 로그인 기록이 있으면 true
     */
    public boolean isAlreadyLogin(Activity activity) {
        // Reads a persisted flag from shared preferences, so it can be true before any session is
        // opened in this process.
        return JoypleSharedPreferenceManager.getAlreadyLoginStatus(activity);
    }

    /**
     * access_token 존재 유무. 이 값이 있으면 자동 로그인 시도를 한다.
     *
     * @return access_token이 있으면 true
     */
    public boolean hasAccessToken(Activity activity) {
        boolean has = false;

        // Both tokens come from shared preferences rather than TokenManager, so this works before
        // a session is restored.
        String access_token = JoypleSharedPreferenceManager.getAccessToken(activity);
        String refresh_token = JoypleSharedPreferenceManager.getRefreshToken(activity);

        // Both tokens must be non-empty. A stored access token with an empty refresh token counts
        // as no token, which also blocks the auto-login path in login().
        if (!ObjectUtils.isEmpty(access_token) && !ObjectUtils.isEmpty(refresh_token)) {
            has = true;
        }


        return has;
    }

    /**
     * Access Token 반환
     *
     * @return Access Token
     */
    public String getAccessToken() {
        // Returns an empty string, never null, when the session is closed, even if TokenManager
        // still holds a token.
        if (isLoggedIn()) {
            return TokenManager.getInstance().getAccessToken();
        }
        return "";
    }

    /**
     * Refresh Token 반환
     *
     * @return Refresh Token
     */
    public String getRefreshToken() {
        // Same rule as getAccessToken: an empty string unless the session is open.
        if (isLoggedIn()) {
            return TokenManager.getInstance().getRefreshToken();
        }
        return "";
    }

    /**
     * 게스트 유저의 로그인 여부를 리턴. SomeOne은 false 리턴한다.
     *
     * @return 게스트 로그인 유무
     */
    public boolean isGuestUser(Activity activity) {
        // When no usable token pair is stored, the persisted guest flag is also cleared. A
        // leftover flag cannot report a guest once the tokens are gone.
        if (hasAccessToken(activity) == false) {
            JoypleSharedPreferenceManager.setIsGuest(activity, false);
            return false;
        }
        return JoypleSharedPreferenceManager.getIsGuest(activity);
    }

    /**
     * 현재 AuthType 반환
     *
     * @return 현재 AuthType
     */
    public AuthType getCurrentAuthType() {
        // Returns null, not a default type, whenever the session is closed.
        if (JoypleSession.getActiveSession().isOpened()) {
            return JoypleSession.getLoginType();
        }
        return null;
    }

    /**
     * 고객지원에 표시하고 싶은 정보의 키 값과 키에 대한 데이터를 전달한다.
     *
     * @param key       csv file에 지정된 key 값
     * @param value     Data
     * @param charactor csv file 작성시 지정한 charactor(ex: secret_key)
     */
    public void setCustomerServiceInfo(String key, String value, String charactor) {
        // Passes the key, value and charactor straight to JoypleGameInfoManager, which later
        // supplies them to the customer-service screen.
        JoypleGameInfoManager.GetInstance().setCustomerValue(key, value, charactor);
    }

    /**
     * 고객지원 화면을 실행한다.
     *
     * @param nick   고객 nick
     * @param server 고객 접속 서버 정보
     * @param items  고객 데이터 전송. 선택값. Key:Value로 구성된 스트링 쌍
     * @param result 화면이 닫히면 성공 결과를 전달
     */
    public void showCustomerServiceByUI(final Activity activity, String nick, String server, String items, final IJoypleResultCallback<Void> result) {
        // Without a local user the screen still opens, with an empty uid, and the error is only
        // logged. The callback therefore still reports success when the screen closes.
        if (JoypleUserService.GetInstance().getLocalUser() == null) {
            showCustomerServiceView(activity, "", nick, server, items, result);
            JoypleLogger.e(TAG + "Do not call the requestProfile API yet. Must be called after requestProfile API call.");
            return;
        }

        // With a local user, crypto info is fetched first. Its failure is forwarded as-is and the
        // screen is not shown.
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> loginResult) {
                if (!loginResult.isSuccess()) {
                    result.onResult(JoypleResult.GetFailResult(loginResult));
                    return;
                }

                // The local user is read again inside the callback. An empty user key fails with
                // -540 instead of sending an empty uid.
                String encryptString = JoypleUserService.GetInstance().getLocalUser().getUserKey();
                if (ObjectUtils.isEmpty(encryptString)) {
                    String errorMsg = "userkey is null... Call again after requestProfile API call";
                    JoypleLogger.e(TAG + errorMsg);
                    result.onResult(JoypleResult.GetFailResult(-540, errorMsg));
                    return;
                }

                try {
                    // The user key is AES-encrypted with the fetched CryptoInfo, and the
                    // ciphertext becomes the uid extra of the customer-service activity.
                    encryptString = CryptoUtil.AesEncryptWithCryptoInfo(encryptString, loginResult.getContent());

                    showCustomerServiceView(activity, encryptString, nick, server, items, result);
                } catch (Exception e) {
                    e.printStackTrace();

                    // Any exception in the try block is reported as -610 and its stack trace is
                    // printed.
                    result.onResult(JoypleResult.GetFailResult(-610, "Crypto Info error."));
                }
            }
        });

    }

    /**
     * Joyple 로그인.
     *
     * @param activity 로그인 Activity
     * @param result   로그인 결과
     */
    public void login(final Activity activity, final IJoypleResultCallback<Void> result) {
        // Auto-login needs both stored tokens. Without them it fails at once with -514, with no
        // client lookup or network call.
        if (hasAccessToken(activity) == false) {
            result.onResult(JoypleResult.GetFailResult(-514, "CLIENT_AUTO_LOGIN_FAIL"));
            return;
        }
        // Finds the AUTO_LOGIN client. A lookup failure is forwarded before the progress indicator
        // is shown, so no hide is needed on that path.
        AuthClient.getAuthClientByType(activity, AuthType.AUTO_LOGIN, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> authResult) {
                if (!authResult.isSuccess()) {
                    result.onResult(JoypleResult.GetFailResult(authResult));
                    return;
                }
                // Stored before authorize, so the verify, merge, logout and withdraw calls can
                // reach it once this login succeeds.
                mCurrentAuthClient = authResult.getContent();

                // The progress indicator is shown only after a client exists. The authorize
                // callback hides it on success and failure alike before forwarding the result.
                JoypleLoadingManager.GetInstance().showProgress(activity);

                mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> authResult) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        result.onResult(authResult);
                    }
                });
            }
        });
    }

    /**
     * 지정한 AuthType 으로 로그인한다.
     *
     * @param activity
     * @param authType
     * @param result
     */
    public void loginWithType(final Activity activity, AuthType authType, final IJoypleResultCallback<Void> result) {
        // AUTO_LOGIN is redirected to login() so the stored-token precondition and the -514
        // failure still apply.
        if (authType == AuthType.AUTO_LOGIN) {
            login(activity, result);
            return;
        }
        // Any other type goes through the same lookup, store, progress and authorize sequence as
        // login(), with no extra data attached.
        AuthClient.getAuthClientByType(activity, authType, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> authResult) {
                if (!authResult.isSuccess()) {
                    result.onResult(JoypleResult.GetFailResult(authResult));
                    return;
                }
                mCurrentAuthClient = authResult.getContent();

                JoypleLoadingManager.GetInstance().showProgress(activity);

                mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> authResult) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        result.onResult(authResult);
                    }
                });
            }
        });
    }

    /**
     * 각 계정의 sns access token 값을 이용하여 JoypleSDK의 Login을 수행 </br>
     *
     * @param activity
     * @param authType
     * @param accessToken
     * @param result
     */
    public void loginWithType(final Activity activity, AuthType authType, final String accessToken,
            final IJoypleResultCallback<Void> result) {
        // For AUTO_LOGIN the supplied accessToken is ignored; login() uses only the stored tokens.
        if (authType == AuthType.AUTO_LOGIN) {
            login(activity, result);
            return;
        }
        AuthClient.getAuthClientByType(activity, authType, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> authResult) {
                if (!authResult.isSuccess()) {
                    result.onResult(JoypleResult.GetFailResult(authResult));
                    return;
                }
                mCurrentAuthClient = authResult.getContent();
                // The SNS token travels to the client in extras under sns_access_token. Authorize
                // then runs in AUTH_LOGIN_ACCESS_TOKEN_TYPE mode instead of AUTH_LOGIN_TYPE.
                Bundle extraData = new Bundle();
                extraData.putString("sns_access_token", accessToken);
                mCurrentAuthClient.setExtraData(extraData);

                JoypleLoadingManager.GetInstance().showProgress(activity);

                mCurrentAuthClient.authorize(activity, AUTH_LOGIN_ACCESS_TOKEN_TYPE, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> authResult) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        result.onResult(authResult);
                    }
                });
            }
        });
    }

    /**
     * loginWithEmail 로그인
     *
     * @param activity - context
     * @param email    - email
     * @param password - password
     * @param result   - 로그인 결과 전달
     */
    public void loginWithEmail(final Activity activity, String email, String password,
            final IJoypleResultCallback<Void> result) {
        // Uses the EMAIL client. The credentials go in extras under "email" and "pw", and the
        // login runs in the ordinary AUTH_LOGIN_TYPE mode.
        AuthClient.getAuthClientByType(activity, AuthType.EMAIL, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> authResult) {
                if (!authResult.isSuccess()) {
                    result.onResult(JoypleResult.GetFailResult(authResult));
                    return;
                }
                mCurrentAuthClient = authResult.getContent();
                Bundle extraData = new Bundle();
                extraData.putString("email", email);
                extraData.putString("pw", password);
                mCurrentAuthClient.setExtraData(extraData);

                JoypleLoadingManager.GetInstance().showProgress(activity);

                mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> authResult) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        result.onResult(authResult);
                    }
                });
            }
        });
    }

    /**
     * loginWithJoin 로그인
     *
     * @param activity - context
     * @param email    - email
     * @param password - password
     * @param result   - 로그인 결과 전달
     */
    public void loginWithJoin(final Activity activity, String email, String password,
            final IJoypleResultCallback<Void> result) {
        // Same extras and mode as loginWithEmail. Only the JOIN AuthType differs, so the chosen
        // client decides between joining and signing in.
        AuthClient.getAuthClientByType(activity, AuthType.JOIN, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> authResult) {
                if (!authResult.isSuccess()) {
                    result.onResult(JoypleResult.GetFailResult(authResult));
                    return;
                }
                mCurrentAuthClient = authResult.getContent();
                Bundle extraData = new Bundle();
                extraData.putString("email", email);
                extraData.putString("pw", password);
                mCurrentAuthClient.setExtraData(extraData);

                JoypleLoadingManager.GetInstance().showProgress(activity);

                mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> authResult) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        result.onResult(authResult);
                    }
                });
            }
        });
    }

    /**
     * loginWithKakao 로그인
     *
     * @param activity        - context
     * @param sns_acc_tokens  - kakao sns token
     * @param kakao_player_id - kakao player id
     * @param result          - 로그인 결과 전달
     */
    public void loginWithKakao(final Activity activity, String sns_acc_tokens, String kakao_player_id,
            final IJoypleResultCallback<Void> result) {
        // The KAKAO client receives both the SNS token and the player id in extras under
        // sns_access_token and kakao_player_id.
        AuthClient.getAuthClientByType(activity, AuthType.KAKAO, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> authResult) {
                if (!authResult.isSuccess()) {
                    result.onResult(JoypleResult.GetFailResult(authResult));
                    return;
                }
                mCurrentAuthClient = authResult.getContent();
                Bundle extraData = new Bundle();
                extraData.putString("sns_access_token", sns_acc_tokens);
                extraData.putString("kakao_player_id", kakao_player_id);
                mCurrentAuthClient.setExtraData(extraData);

                JoypleLoadingManager.GetInstance().showProgress(activity);

                mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> authResult) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        result.onResult(authResult);
                    }
                });
            }
        });
    }

    /**
     * <p>연동 전용 PGS 로그인.</p>
     * <p><span style="color:red">PGS 로그인의 경우 우리는 PGS에서 발급 받은 userkey를 이용한다.</span></p>
     *
     * @param activity     현재 focus activity.
     * @param pgs_userkey  PGS 유저키
     * @param result       request login result 이다.
     */
    public void loginByPGS(final Activity activity, String pgs_userkey, final IJoypleResultCallback<Void> result) {
        // The GOOGLE_PLAY client receives the caller's PGS user key under pgs_user_key, normally
        // one of the keys returned by requestUserKeyByPGS.
        AuthClient.getAuthClientByType(activity, AuthType.GOOGLE_PLAY, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> authResult) {
                if (!authResult.isSuccess()) {
                    result.onResult(JoypleResult.GetFailResult(authResult));
                    return;
                }
                mCurrentAuthClient = authResult.getContent();
                Bundle extraData = new Bundle();
                extraData.putString("pgs_user_key", pgs_userkey);
                mCurrentAuthClient.setExtraData(extraData);

                JoypleLoadingManager.GetInstance().showProgress(activity);

                mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> authResult) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        result.onResult(authResult);
                    }
                });
            }
        });
    }

    /**
     * PGS로그인 여부를 조회한다.
     *
     * @param activity 현재 focus activity.
     * @param callback request player login state result callback 이다.
     */
    public void requestLoginStateByPGS(Activity activity, IJoypleResultCallback<Boolean> callback) {
        // Delegates to the game service unchanged; nothing here touches the session or the stored
        // client.
        JoypleGooglePlayGameService.GetInstance().requestLoginStateByPGS(activity, callback);
    }

    /**
     * <b>연동 전용 PGS 유저키 요청.</b>
     * <ul>
     * <li>PGS 로그인 시 할당된 userKey 목록 요청</li>
     * </ul>
     *
     * @param activity 현재 focus activity.
     * @param result   request player login result 이다.
     */
    public void requestUserKeyByPGS(final Activity activity, final IJoypleResultCallback<List<PGSUserInfo>> result) {
        // Needs a server auth code from the game service first. If that fails, the failure is
        // forwarded and no HTTP request is sent.
        JoypleGooglePlayGameService.GetInstance().requestServerAuthCode(activity, new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> authResult) {
                if (!authResult.isSuccess()) {
                    result.onResult(JoypleResult.GetFailResult(authResult));
                    return;
                }

                String request_url = JoypleAccountAPI.GET_PGS_USER_KEY_URI;

                // Authorized GET sending auth_type 8 and the auth code as auth_token.
                JoypleHttpRequest request = new JoypleHttpRequest.Builder(request_url).method(HttpMethod.GET)
                        .requestType(HttpRequestType.AUTHORIZATION)
                        .addParameter("auth_type",  8)
                        .addParameter("auth_token", authResult.getContent()).build();
                JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestUserKeyByPGS",
                        new IJoypleResultCallback<JSONObject>() {
                            @Override
                            public void onResult(JoypleResult<JSONObject> encryptResult) {
                                if (!encryptResult.isSuccess()) {
                                    // Error code -5 clears the persisted agreement status before
                                    // the failure is forwarded with its code and message.
                                    if (encryptResult.getErrorCode() == -5) {
                                        JoypleSharedPreferenceManager.setAgreementStatus(activity, false);
                                    }

                                    result.onResult(JoypleResult.GetFailResult(encryptResult.getErrorCode(), encryptResult.getErrorMessage()));
                                    return;
                                }

                                try {
                                    // Each element of the pgs_info array becomes one PGSUserInfo.
                                    // An empty array yields an empty list and still succeeds.
                                    List<PGSUserInfo> userInfoList = new ArrayList<>();
                                    JSONArray pgs_info_array = encryptResult.getContent().getJSONArray("pgs_info");

                                    for (int i = 0; i < pgs_info_array.length(); i++) {
                                        PGSUserInfo userInfo = new PGSUserInfo(pgs_info_array.getJSONObject(i));
                                        userInfoList.add(userInfo);
                                    }
                                    // The cache is replaced only after the whole array parses. A
                                    // parse error reports -611 and leaves the previous cache
                                    // untouched.
                                    mGetPGSUserInfos = userInfoList;
                                    result.onResult(JoypleResult.GetSuccessResult(userInfoList));
                                } catch (Exception e) {
                                    result.onResult(JoypleResult.GetFailResult(-611, "json parser Error"));
                                }
                            }
                        }));

            }
        });
    }

    /**
     * 서비스 연동하기. </br>
     *
     * @param activity 현재 focus activity.
     * @param authType authType
     * @param result   서비스 연동 결과
     */
    public void linkServiceWithAuthType(final Activity activity, AuthType authType, final IJoypleResultCallback<Void> result) {
        // Looks up the client for the given type. A lookup failure is forwarded before any
        // progress indicator appears.
        AuthClient.getAuthClientByType(activity, authType, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> authResult) {
                if (!authResult.isSuccess()) {
                    result.onResult(JoypleResult.GetFailResult(authResult));
                    return;
                }

                // The link client also replaces mCurrentAuthClient. Later verify, merge, logout
                // and withdraw calls then act through it.
                mCurrentAuthClient = authResult.getContent();
                JoypleLoadingManager.GetInstance().showProgress(activity);

                // linkService is called with no extras; the client collects what it needs. The
                // progress indicator is hidden in its callback.
                mCurrentAuthClient.linkService(activity, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> authResult) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        result.onResult(authResult);
                    }
                });
            }
        });
    }

    /**
     * SnsToken 을 이용한 서비스 연동하기. </br>
     *
     * @param activity
     * @param accessToken sns 토큰
     * @param authType    AuthType
     * @param result      서비스 연동 결과
     * @see JoypleAuthService#linkServiceWithAuthType(Activity, AuthType, IJoypleResultCallback)
     */
    public void linkServiceWithAuthType(final Activity activity, AuthType authType, final String accessToken, final IJoypleResultCallback<Void> result) {
        AuthClient.getAuthClientByType(activity, authType, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> authResult) {
                if (!authResult.isSuccess()) {
                    result.onResult(JoypleResult.GetFailResult(authResult));
                    return;
                }

                mCurrentAuthClient = authResult.getContent();
                JoypleLoadingManager.GetInstance().showProgress(activity);

                // Same as the plain overload, except the SNS token is passed straight to
                // linkServiceBySnsToken instead of through extras.
                mCurrentAuthClient.linkServiceBySnsToken(activity, accessToken, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> authResult) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        result.onResult(authResult);
                    }
                });
            }
        });
    }

    /**
     * Joyple 신규 이메일 계정 생성.
     *
     * @param activity         현재 focus activity
     * @param email            생성 이메일
     * @param pw               계정 암호
     * @param result           계정 생성 결과
     * @see JoypleAuthService#managementEmailAccount(Activity, EmailOperationType, String, String, IJoypleResultCallback)
     */
    public void linkServiceWithEmail(Activity activity, String email, String pw, IJoypleResultCallback<Void> result) {
        // Same call as the EMAIL_REGISTER case of managementEmailAccount.
        Profile.requestEnrollAccount(activity, email, pw, result);
    }

    /**
     * Guest 계정 연동 API
     *
     * @param activity 현재 focus activity
     * @param result   계정 연동 결과
     */
    public void linkServiceWithGuestByUI(final Activity activity, final IJoypleResultCallback<JProfileUIState> result) {
        // Non-guests fail at once with -400. isGuestUser also clears the guest flag when no tokens
        // are stored, so a token-less user fails here too.
        if (isGuestUser(activity) == false) {
            JoypleLogger.e(TAG + "linkServiceByUI API can be called only Guest");
            result.onResult(JoypleResult.GetFailResult(-400, "Not found API resource path."));
            return;
        }

        // Restores the session from stored token info before the profile request is sent.
        JoypleSession.restoreSessionByTokenInfo();

        JoypleLoadingManager.GetInstance().showProgress(activity);
        Joyple.User.RequestProfile(activity, new IJoypleResultCallback<JoypleProfile>() {
            @Override
            public void onResult(JoypleResult<JoypleProfile> profileResult) {
                // The progress indicator is hidden before the result is checked, so it is hidden
                // on both paths.
                JoypleLoadingManager.GetInstance().hideProgress(activity);

                if (!profileResult.isSuccess()) {
                    // On failure the server's error code is kept, but the message is replaced by
                    // the localized ui_main_default_error string. The server message is only
                    // logged.
                    LanguageDataAdapter adpater = LanguageDataAdapter.GetInstance();
                    String errorMessage = adpater.getLocalizeString("ui_main_default_error");
                    JoypleLogger.d(TAG + "Couldn't move to joyple main, session has been closed. errorCode = %d, errorType = %s, errorMessage = %s", profileResult.getErrorCode(), profileResult.getErrorMessage(), errorMessage);
                    result.onResult(JoypleResult.GetFailResult(profileResult.getErrorCode(), errorMessage));
                    return;
                }

                // Opens the main activity in account-setting mode; the mode is passed as an int
                // under JOYPLE_MAIN_UI_TYPE.
                Intent intent = new Intent(activity, JoypleMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.ACCOUNT_SETTING_UI.getLoginUIType());
                intent.putExtras(bundle);

                JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        JProfileUIState uiState;
                        // Result code 15004 maps to WITHDRAW and 15009 to DUPLICATE_ACCOUNT. Every
                        // other code, including a cancel, maps to CLOSED.
                        switch (resultCode) {
                            case 15004:
                                uiState = new JProfileUIState(JProfileUIState.UIStateType.WITHDRAW);
                                break;
                            case 15009:
                                uiState = new JProfileUIState(JProfileUIState.UIStateType.DUPLICATE_ACCOUNT);
                                // DUPLICATE_ACCOUNT carries the "data" string extra of the
                                // returned intent as its state data.
                                uiState.setUiStateData(data.getStringExtra("data"));
                                break;
                            default:
                                uiState = new JProfileUIState(JProfileUIState.UIStateType.CLOSED);
                                break;
                        }

                        // An "error" bundle in the result intent wins over the UI state. Its
                        // errorCode and errorMsg become a failure, and the state built above is
                        // dropped.
                        if (data != null && data.hasExtra("error")) {
                            Bundle extra = data.getBundleExtra("error");
                            int errorCode = extra.getInt("errorCode");
                            String errorMsg = extra.getString("errorMsg");
                            result.onResult(JoypleResult.GetFailResult(errorCode, errorMsg));
                            return;
                        }

                        result.onResult(JoypleResult.GetSuccessResult(uiState));
                    }

                    @Override
                    public void onCreate(Activity activity, Bundle savedInstanceState) {

                    }

                    @Override
                    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
                        // NOP
                    }

                });
            }
        });
    }

    /**
     * Only IDP Connection Login
     * App에서 IDP 계정 로그인에 필요한 정보를 직접 수집하여 IDPLogin을 시도하기 위한 함수.
     */
    public void onlyIDPLogin(final Activity activity, final AuthType authType, final IJoypleResultCallback<Void> result) {

        // Unlike the login methods, this does not store the client in mCurrentAuthClient or show
        // progress. The client's result is forwarded unchanged.
        AuthClient.getAuthClientByType(activity, authType, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> authResult) {


                if(!authResult.isSuccess()){
                    result.onResult(JoypleResult.GetFailResult(authResult));
                    return;
                }

                authResult.getContent().onlyIDPLogin(activity, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> loginResult) {
                        result.onResult(loginResult);
                    }
                });
            }
        });
    }

    /**
     * IDP Image URL 가져오는 기능.
     */

    public void getIDPImageURL(final Activity activity, final AuthType authType, final IJoypleResultCallback<String> result) {
        // Another one-off client lookup. The client is not kept and the URL result is forwarded
        // as-is.
        AuthClient.getAuthClientByType(activity, authType, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> authResult) {

                if(!authResult.isSuccess()){
                    result.onResult(JoypleResult.GetFailResult(authResult));
                    return;
                }

                authResult.getContent().getIDPImageURL(activity, new IJoypleResultCallback<String>() {
                    @Override
                    public void onResult(JoypleResult<String> loginResult) {
                        result.onResult(loginResult);
                    }
                });
            }
        });
    }

    /**
     * Joyple 계정 검증 요청 API. <br>
     *
     * @param activity 현재 focus activity
     * @param callback 계정 검증 결과
     * @see JoypleAuthService#managementEmailAccount(Activity, EmailOperationType, String, String, IJoypleResultCallback)
     */
    public void requestVerifyAccount(final Activity activity, IJoypleResultCallback<JSONObject> callback) {
        // Needs a client set by an earlier login or link call; otherwise it fails with -540 before
        // showing progress.
        if (mCurrentAuthClient == null) {
            callback.onResult(JoypleResult.GetFailResult(-540, "authClient not connected yet!"));
            return;
        }
        JoypleLoadingManager.GetInstance().showProgress(activity);
        // Calls the stored client's requestVerityAccount and hides the progress indicator before
        // forwarding its JSON result.
        mCurrentAuthClient.requestVerityAccount(new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Email 계정 병합 요청 API <br>
     *
     * @param activity 현재 focus activity
     * @param email    계정 이메일
     * @param result   계정 병합 검증 결과
     * @see JoypleAuthService#managementEmailAccount(Activity, EmailOperationType, String, String, IJoypleResultCallback)
     */
    public void requestMergeAccount(final Activity activity, String email, IJoypleResultCallback<Void> result) {
        // Same precondition as requestVerifyAccount: a stored client is needed, otherwise -540 is
        // returned.
        if (mCurrentAuthClient == null) {
            result.onResult(JoypleResult.GetFailResult(-540, "authClient not connected yet!"));
            return;
        }
        JoypleLoadingManager.GetInstance().showProgress(activity);
        // The merge runs through whichever client the last login or link call stored, so the
        // outcome depends on which AuthType that was.
        mCurrentAuthClient.requestMergeAccount(email, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> mergeResult) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                result.onResult(mergeResult);
            }
        });
    }

    /**
     * 이메일 검증 처리 요청 API.
     *
     * @param activity 현재 focus activity
     * @param types    (EMAIL_REGISTER : 이메일 회원가입, EMAIL_FIND_PASSWD : 비밀번호 찾기, EMAIL_CHANGE_PASSWORD : 비밀번호 변경, EMAIL_CHECK_PASSWORD : 비밀번호 확인, EMAIL_DUPLICATE : 이메일 중복여부 체크)
     * @param email    이메일 계정 정보 입력
     * @param pw       비밀번호 정보 입력
     * @param result   작업 결과
     * @see JoypleAuthService#linkServiceWithEmail(Activity, String, String, IJoypleResultCallback)
     */
    public void managementEmailAccount(Activity activity, EmailOperationType types, String email, String pw, IJoypleResultCallback<Void> result) {
        // Each case uses only part of the input. EMAIL_FIND_PASSWD and EMAIL_DUPLICATE ignore pw,
        // and the change and check password cases ignore email. A value not listed here matches no
        // case and the callback is never called. A null types throws before the switch runs.
        switch (types) {
            case EMAIL_REGISTER:
                Profile.requestEnrollAccount(activity, email, pw, result);
                break;
            case EMAIL_FIND_PASSWD:
                Profile.requestFindPassword(activity, email, result);
                break;
            case EMAIL_CHANGE_PASSWORD:
                Profile.requestEditPassword(activity, pw, result);
                break;
            case EMAIL_CHECK_PASSWORD:
                Profile.requestCheckPassword(activity, pw, result);
                break;
            case EMAIL_DUPLICATE:
                Profile.requestCheckExistAccount(activity, email, result);
                break;
        }
    }


    /**
     * 현재 로그인 연결을 해제한다.
     *
     * @param activity Activity
     * @param result   로그아웃 결과
     */
    public void logout(final Activity activity, final IJoypleResultCallback<Void> result) {
        // Two guards run in order, both failing with -540: an open session first, then a stored
        // client. The different messages tell the two cases apart.
        if (!JoypleSession.getActiveSession().isOpened()) {
            result.onResult(JoypleResult.GetFailResult(-540, "This service requires login!!"));
            return;
        }

        if (mCurrentAuthClient == null) {
            result.onResult(JoypleResult.GetFailResult(-540, "authClient not connected yet!"));
            return;
        }

        JoypleLogger.d(TAG + "%s ::::::logout", JoypleSession.getState());

        // 현재 로그인중이면 서버에 로그아웃 호출
        JoypleLoadingManager.GetInstance().showProgress(activity);
        // Disconnects through the client stored by the last login or link. The progress indicator
        // is hidden in the callback on every outcome.
        mCurrentAuthClient.disconnect(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> disconnectResult) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);

                // The ad-consent flag resets whatever the disconnect result, so the dialog can
                // show again for the next account.
                mbShowKRAdPush = false;
                result.onResult(disconnectResult);
            }
        });
    }

    /**
     * 현재 로그인 유저의 계정 삭제
     *
     * @param activity Activity
     * @param result   계정 삭제 결과
     */
    public void withdraw(final Activity activity, final IJoypleResultCallback<Void> result) {
        // Same guards as logout: the session must be open and a client must be stored, each
        // failing with -540.
        if (!JoypleSession.getActiveSession().isOpened()) {
            result.onResult(JoypleResult.GetFailResult(-540, "This service requires login!!"));
            return;
        }

        if (mCurrentAuthClient == null) {
            result.onResult(JoypleResult.GetFailResult(-540, "authClient not connected yet!"));
            return;
        }

        // 서버에 withdraw 요청
        JoypleLoadingManager.GetInstance().showProgress(activity);
        // The withdraw request goes through the stored client. The result is forwarded unchanged
        // after the progress indicator is hidden.
        mCurrentAuthClient.withdraw(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> authResult) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                result.onResult(authResult);
            }
        });
    }

    /**
     * 조이플 로그인 화면 실행. Activity로 진입하여, 로그인/생성 후 결과를 전달.
     *
     * @param activity 현재 focus activity
     * @param result   로그인 결과
     */
    public void loginByUI(Activity activity, JoypleUIType uiType, final IJoypleResultCallback<Void> result) {
        // AUTO_LOGIN with stored tokens signs in silently with no screen. AUTO_LOGIN without
        // tokens falls through and opens the login screen instead.
        if (uiType == JoypleUIType.AUTO_LOGIN && hasAccessToken(activity)) {
            login(activity, result);
            return;
        }

        // Claims the UI slot. If a screen is already open the caller gets -612 and nothing is
        // launched.
        flagStartAsync(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> joypleResult) {
                if (!joypleResult.isSuccess()) {
                    result.onResult(joypleResult);
                    return;
                }

                // Broadcasts JOYPLE_AUTH_SHOW before the activity starts.
                JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.JOYPLE_AUTH_SHOW);

                Intent intent = new Intent(activity, JoypleMainActivity.class);
                Bundle bundle = new Bundle();
                // AUTO_LOGIN reaching this point has no usable tokens, so it is mapped to
                // LOGIN_UI. Every other type passes its own login UI value.
                if (uiType == JoypleUIType.AUTO_LOGIN) {
                    bundle.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.LOGIN_UI.getLoginUIType());
                } else {
                    bundle.putInt(JOYPLE_MAIN_UI_TYPE, uiType.getLoginUIType());
                }
                intent.putExtras(bundle);

                JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Releases the UI slot before handling the result, whatever the result
                        // code, so a later loginByUI can open again.
                        flagEndAsync();

                        // 15010 and 15011 both mean success, 15018 becomes -517 MAINTENANCE_ERROR,
                        // and 15012 is a cancel or an error. Any other code hits no case and the
                        // callback is not called.
                        switch (resultCode) {
                            case 15010:
                            case 15011:
                                result.onResult(JoypleResult.GetSuccessResult());
                                break;
                            case 15018:
                                // 점검중 에러
                                result.onResult(JoypleResult.GetFailResult(-517, "MAINTENANCE_ERROR"));
                                break;
                            case 15012:
                                // A missing intent, missing extras or a missing error_code key are
                                // all treated as the user cancelling, reported as -501.
                                if (data == null || data.getExtras() == null || !data.getExtras().containsKey("error_code")) {
                                    // 로그인 화면에서 취소한 경우
                                    result.onResult(JoypleResult.GetFailResult(-501, "USER_LOGIN_CANCELED"));
                                } else {
                                    // main activity가 전달한 에러 코드로 실패 결과 전달
                                    int errorCode = data.getExtras().getInt("error_code", -1);
                                    String errorMessage = data.getExtras().getString("error_msg");

                                    // A missing error_msg is passed on as an empty string, so
                                    // callers never receive a null message on this path.
                                    if (errorMessage == null) {
                                        errorMessage = "";
                                    }

                                    result.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
                                }
                                break;
                        }
                    }

                    @Override
                    public void onCreate(Activity activity, Bundle savedInstanceState) {

                    }

                    @Override
                    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
                        // NOP
                    }

                });
            }
        });
    }

    /**
     * 유저 계정 선택. 현재 로그인 유저의 계정 정보 확인 및 정보 수정(닉네임, 프로필 이미지, 계정 삭제). <br/>
     * 계정 선택 후 결과를 전달
     *
     * @param activity 현재 focus activity
     * @param result   계정 관리 결과
     */
    public void showProfileByUI(final Activity activity, final IJoypleResultCallback<JProfileUIState> result) {
        // Claims the UI slot before the profile fetch; a busy slot reports -612 through
        // GetFailResult.
        flagStartAsync(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> joypleResult) {
                if (!joypleResult.isSuccess()) {
                    result.onResult(JoypleResult.GetFailResult(joypleResult));
                    return;
                }

                // Shows progress with the flag variant. The same true value is passed to
                // hideProgress below so the pair matches.
                JoypleLoadingManager.GetInstance().showProgress(activity, true);

                JoypleUserService.GetInstance().requestProfile(activity, new IJoypleResultCallback<JoypleProfile>() {
                    @Override
                    public void onResult(JoypleResult<JoypleProfile> joypleProfileResult) {
                        // The slot is released as soon as the profile request returns, so the flag
                        // covers only the fetch and not the account-setting screen opened
                        // afterwards.
                        flagEndAsync();

                        JoypleLoadingManager.GetInstance().hideProgress(activity, true);

                        // Same failure handling as linkServiceWithGuestByUI: the server code is
                        // kept and the localized default error message replaces the server
                        // message.
                        if (!joypleProfileResult.isSuccess()) {
                            LanguageDataAdapter adpater = LanguageDataAdapter.GetInstance();
                            String errorMessage = adpater.getLocalizeString("ui_main_default_error");
                            JoypleLogger.d(TAG + "Couldn't move to joyple main, session has been closed. errorCode = %d, errorType = %s, errorMessage = %s", joypleProfileResult.getErrorCode(), joypleProfileResult.getErrorMessage(), errorMessage);
                            result.onResult(JoypleResult.GetFailResult(joypleProfileResult.getErrorCode(), errorMessage));
                            return;
                        }

                        Intent intent = new Intent(activity, JoypleMainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.ACCOUNT_SETTING_UI.getLoginUIType());
                        intent.putExtras(bundle);

                        JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                JProfileUIState uiState;
                                // Same mapping as the guest-link flow: 15004 gives WITHDRAW, 15009
                                // gives DUPLICATE_ACCOUNT with its "data" extra, and anything else
                                // gives CLOSED.
                                switch (resultCode) {
                                    case 15004:
                                        uiState = new JProfileUIState(JProfileUIState.UIStateType.WITHDRAW);
                                        break;
                                    case 15009:
                                        uiState = new JProfileUIState(JProfileUIState.UIStateType.DUPLICATE_ACCOUNT);
                                        uiState.setUiStateData(data.getStringExtra("data"));
                                        break;
                                    default:
                                        uiState = new JProfileUIState(JProfileUIState.UIStateType.CLOSED);
                                        break;
                                }

                                // An "error" bundle turns the result into a failure carrying its
                                // errorCode and errorMsg; otherwise the UI state is returned.
                                if (data != null && data.hasExtra("error")) {
                                    Bundle extra = data.getBundleExtra("error");
                                    int errorCode = extra.getInt("errorCode");
                                    String errorMsg = extra.getString("errorMsg");
                                    result.onResult(JoypleResult.GetFailResult(errorCode, errorMsg));
                                } else {
                                    result.onResult(JoypleResult.GetSuccessResult(uiState));
                                }
                            }


                            @Override
                            public void onCreate(Activity activity, Bundle savedInstanceState) {

                            }

                            @Override
                            public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
                                // NOP
                            }

                        });
                    }
                });
            }
        });

    }

    /**
     * 계정을 초기화.
     *
     * @param activity Activity
     * @param result   계정 초기화 결과
     */
    public void resetGuest(final Activity activity, final IJoypleResultCallback<Void> result) {
        // Authorized POST to the guest-reset endpoint. No local state changes until the server
        // accepts the reset.
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.GUEST_RESET).method(HttpMethod.POST)
                .requestType(HttpRequestType.AUTHORIZATION).build();

        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "resetGuest", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> joyResult) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                if (!joyResult.isSuccess()) {
                    result.onResult(JoypleResult.GetFailResult(joyResult));
                    return;
                }

                // On success local account data is cleared and then the session is expired. On
                // failure both are left as they were.
                JoypleData.getInstance().clear();
                JoypleSession.expires();

                result.onResult(JoypleResult.GetSuccessResult());
            }
        }));
    }

    /**
     * 게스트 계정 존재 여부 체크
     *
     * @param activity Activity
     * @param result   게스트 계정 존재 여부
     */
    public void checkExistGuest(final Activity activity, final IJoypleResultCallback<Boolean> result) {
        // Common, not authorized, request, so it can run without a session. AUTH_LOGIN_TYPE is
        // sent as login_type.
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.ACCOUNT_CHECK_URI)
                .method(HttpMethod.POST).requestType(HttpRequestType.COMMON)
                .addParameter("login_type", AUTH_LOGIN_TYPE).build();


        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "checkExistGuest", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> joyResult) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                if (!joyResult.isSuccess()) {
                    result.onResult(JoypleResult.GetFailResult(joyResult));
                    return;
                }

                // game_exists 가 1 이면 계정이 존재
                JSONObject contents = joyResult.getContent();
                // optInt returns 0 for a missing or non-numeric field, so only an explicit
                // game_exists of 1 yields true.
                result.onResult(JoypleResult.GetSuccessResult(contents.optInt("game_exists") == 1));
            }
        }));
    }

    /**
     * 디바이스기반 기존 유저계정이 존재하는지 여부를 반환.
     *
     * @param callback 유저계정 존재여부
     */
    public void checkExistUserWithJdid(final IJoypleResultCallback<ExistUser> callback) {
        // Built from the common server URL plus /user/services. It sends the game code and device
        // id, and shows no progress indicator.
        String url = JoypleServer.getInstance().getCommonServerUrl() + "/user/services";

        JoypleHttpRequest request = new JoypleHttpRequest.Builder(url)
                .method(HttpMethod.GET)
                .addParameter("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameter("jdid", DeviceUtilsManager.GetInstance().getDeviceId())
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "CheckExistUserWithJdid",
                new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {
                        // Error code -100 is reported as success, with an ExistUser built from
                        // whatever content that response carries. Any other error is forwarded
                        // with its code and message.
                        if (!result.isSuccess()) {
                            // -100 은 성공으로 처리
                            if (result.getErrorCode() == -100) {
                                callback.onResult(JoypleResult.GetSuccessResult(new ExistUser(result.getContent())));
                            } else {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                            }
                            return;
                        }

                        // On normal success the response body is wrapped in an ExistUser as-is.
                        callback.onResult(JoypleResult.GetSuccessResult(new ExistUser(result.getContent())));
                    }
                })
        );
    }

    /**
     * 중국용 실명인증 존재 여부 체크
     *
     * @param activity   Activity
     * @param checkCallback  JoypleChineseRealNameInfo {@link JoypleChineseRealNameInfo}:
     *                       {@link JoypleChineseRealNameInfo#getIsUserAuthorized()} 실명 인증 여부
     *                       {@link JoypleChineseRealNameInfo#getIsUseTestServer()} 현재 Test Server 사용 유무
     *                       {@link JoypleChineseRealNameInfo#getIsAllowRealName()} 실명 인증 가능 여부
     */
    public void checkExistChineseRealName(final Activity activity, final IJoypleResultCallback<JoypleChineseRealNameInfo> checkCallback) {
    	// Delegates to JoypleChinaManager; the checkCallback receives its
    	// JoypleChineseRealNameInfo unchanged.
    	JoypleChinaManager.GetInstance().CheckExistChineseRealName(activity, checkCallback);
    }

    /**
     * 중국용 실명 인증 ID 중복 체크
     *
     * @param activity
     * @param yourId
     * @param checkCallback  JoypleChineseRealNameInfo {@link JoypleChineseRealNameInfo}:
     *                       {@link JoypleChineseRealNameInfo#getIsExistDuplicateID()} 중복 여부 {@link JoypleChineseRealNameInfo.ContentState}
     */
    public void checkDuplicateExistChineseIDNumber(final Activity activity, String yourId,
                                                   final IJoypleResultCallback<JoypleChineseRealNameInfo> checkCallback) {

        // Passes the ID number straight through; the duplicate state is reported in the returned
        // info object.
        JoypleChinaManager.GetInstance().CheckDuplicateExistChineseIDNumber(activity, yourId, checkCallback);
    }

    /**
     * 중국용 실명 인증 추가
     *
     * @param activity
     * @param yourName
     * @param yourId
     * @param addNickName
     */
    public void addChineseRealName(final Activity activity, String yourName, String yourId, final IJoypleResultCallback<String> addNickName) {
    	
        // Name and ID are forwarded together. The callback's String result comes from the China
        // manager, not from this class.
        JoypleChinaManager.GetInstance().AddChineseRealName(activity, yourName, yourId, addNickName);
    }

    /**
     * 중국 실명 인증 화면 보여주기
     *
     * @param activity
     * @param callback JoypleChineseRealNameInfo {@link JoypleChineseRealNameInfo}:
     *                 {@link JoypleChineseRealNameInfo#getIsUserAuthorized()}
     *                 {@link JoypleChineseRealNameInfo#getIsUseTestServer()}
     *                 {@link JoypleChineseRealNameInfo#getIsAllowRealName()}
     *                 {@link JoypleChineseRealNameInfo#getIsExistDuplicateID()}
     *                 {@link JoypleChineseRealNameInfo#getIsUserAlreadyAuthorized()}
     */
    public void showChineseRealNameAuthByUI(final Activity activity, final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
    	// Shows the China manager's real-name screen. Its result info, covering the fields listed
    	// above, is forwarded as-is.
    	JoypleChinaManager.GetInstance().showChineseRealNameAuthUI(activity, callback);
    }

    /**
     * 프로필 이미지 변경.
     *
     * @param activity Activity
     * @param result   Server 응답
     */
    public void updateProfileImage(Activity activity, IJoypleResultCallback<JSONObject> result) {
        // Needs an open session, then the file provider. Both failures use -699 and differ only by
        // message.
        if (!JoypleSession.getActiveSession().isOpened()) {
            result.onResult(JoypleResult.GetFailResult(-699, "Session is not opened"));
            return;
        }

        // The image picking and cropping flow depends on the app declaring the provider that
        // checkJoypleProvider looks for, so it is checked before anything is shown.
        if (!checkJoypleProvider(activity)) {
            result.onResult(JoypleResult.GetFailResult(-699, "Joyple File Provider is not found"));
            return;
        }

        pickImageAndUpdateProfile(activity, result);
    }

    /**
     * 광고성 정보 수신 동의 확인 안내 UI
     * @param activity 현재 focus activity
     * @param result 작업 결과
     */
    public void showKRAgreeAdPushUI(final Activity activity, IJoypleResultCallback<Void> result) {
        // A missing profile is treated as not logged in and fails with -540.
        JoypleProfile profile = Profile.getProfile();
        if(profile== null) {
            result.onResult(JoypleResult.GetFailResult(-540, "This service requires login!!"));
            return;
        }

        // Once acknowledged since the last logout, later calls succeed at once without a dialog.
        if(mbShowKRAdPush) {
            result.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        JoypleAdInformaionPolicy policy = profile.getAdInformaionPolicy();
        // A profile without an ad-information policy has nothing to show, so this also succeeds
        // without a dialog.
        if(policy== null) {
            result.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        String gameName =  policy.getGameName();
        // The agree date is a seconds timestamp turned into a Korean-formatted date string by
        // timeStampToDate.
        String agreeDate = timeStampToDate(policy.getAgreeDate());
        String withdrawalPosition = policy.getWithdrawalPosition();

        final JoypleDialog.Builder builder = new JoypleDialog.Builder(activity);
        // The Korean title and body are fixed text, with the policy's game name, agree date and
        // withdrawal position inserted.
        builder.setTitle("광고성 정보 수신 동의 확인 안내")
                .setMainContent("안녕하세요. "+ gameName +"입니다.\n\n\"정보통신망 이용촉진 및 정보보호 등에 관한 법률 제50조 제8항\"에 의거하여 광고성 정보 수신 동의 사실을 매 2년마다 안내 드립니다.\n\n※수신동의 일자 : "+agreeDate+"\n\n※수신동의 철회 방법\n "+withdrawalPosition + "\n")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // updateAdPushStatus
                        JoypleMessageService.GetInstance().updateAdPushStatusByRegularly();
                        mbShowKRAdPush = true;

                        flagEndAsync();
                        result.onResult(JoypleResult.GetSuccessResult());
                    }
                });

        final DialogInterface.OnKeyListener keys = new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-up events are handled, so one back press runs the update once rather
                // than once for its down and once for its up event.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                switch(keyCode)
                {
                    // Back does the same status update and marking as the confirm button, but it
                    // does not call flagEndAsync.
                    case KeyEvent.KEYCODE_BACK:
                        JoypleMessageService.GetInstance().updateAdPushStatusByRegularly();
                        mbShowKRAdPush = true;
                        result.onResult(JoypleResult.GetSuccessResult());
                        break;
                }
                // Always returns false, so the key event is not consumed and the dialog's default
                // key handling still runs.
                return false;
            }
        };

        // The dialog is built and shown on the activity's UI thread, because this method can be
        // called from a network callback thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                JoypleDialog dialog = builder.create();
                dialog.setOnKeyListener(keys);
                dialog.show();
            }
        });
    }

    /**
     * 비동기식 Joyple UI 호출에 대한 화면 플래그 설정
     * @param bAsync : 비동기식 호출에 대한 화면 플래그 (true, false)
     */
    public void setAsyncJoypleUI(boolean bAsync) {
        // Sets the flag directly without the lock, so a caller can clear or force the UI-open
        // state from outside the flagStartAsync and flagEndAsync pairing.
        mbAsyncJoypleUI = bAsync;
    }

    /**
     * Linear search of the cache from requestUserKeyByPGS. It returns null when the cache is unset
     * or no entry's user key equals userKey, and the first match wins.
     */
    public PGSUserInfo getPGSUserInfoByUserKey(String userKey) {
        if(mGetPGSUserInfos == null)
            return null;

        PGSUserInfo userInfo = null;
        for(PGSUserInfo item : mGetPGSUserInfos) {
            if(item.getUserKey().equals(userKey)) {
                userInfo = item;
                break;
            }
        }

        return userInfo;
    }
    // update profile image
    // Intent for pick image
    final void pickImageAndUpdateProfile(final Activity activity, final IJoypleResultCallback<JSONObject> result) {
        // Three steps in a chain: pick an image, crop it to a file, then upload it. A failure at
        // any step forwards that step's code and message and stops the chain.
        JoypleMediaStore.GetInstance().pickImage(activity, new IJoypleResultCallback<Uri>() {
            @Override
            public void onResult(JoypleResult<Uri> joypleResult) {
                if (!joypleResult.isSuccess()) {
                    result.onResult(JoypleResult.GetFailResult(joypleResult.getErrorCode(), joypleResult.getErrorMessage()));
                    return;
                }

                Uri inputUri = joypleResult.getContent();
                JoypleMediaStore.GetInstance().requestCrop(activity, inputUri, new IJoypleResultCallback<File>() {
                    @Override
                    public void onResult(JoypleResult<File> joypleCropResult) {
                        if (!joypleCropResult.isSuccess()) {
                            result.onResult(JoypleResult.GetFailResult(joypleCropResult.getErrorCode(), joypleCropResult.getErrorMessage()));
                            return;
                        }

                        // The cropped File is uploaded, and the server's JSON response is passed
                        // back to the caller unchanged.
                        Profile.requestUpdateProfileImage(activity, joypleCropResult.getContent(), new IJoypleResultCallback<JSONObject>() {
                            @Override
                            public void onResult(JoypleResult<JSONObject> joypleUpdateProfileURLResult) {
                                result.onResult(joypleUpdateProfileURLResult);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Opens the customer-service activity. It reports success whenever that activity returns,
     * whatever its result code.
     */
    private void showCustomerServiceView(final Activity activity, String hash, String nick, String server, String items, final IJoypleResultCallback<Void> result) {
        Intent intent = new Intent(activity, JoypleCustomerServiceActivity.class);
        Bundle bundle = new Bundle();
        // The client secret, the uid (an encrypted user key or an empty string), language, mcc,
        // nickname, server and user_fields all travel as string extras.
        bundle.putString("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret());
        // uid 에는 암호화된 userKey 값을 넣어줌
        bundle.putString("uid", hash);
        bundle.putString("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());
        bundle.putString("mcc", DeviceUtilsManager.GetInstance().getMcc());
        bundle.putString("nickname", nick);
        bundle.putString("server", server);
        bundle.putString("user_fields", items);
        intent.putExtras(bundle);

        JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                result.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onCreate(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
                // NOP
            }
        });
    }

    /**
     * Finds a provider whose authority is the package name plus ".joyplefileprovider". For package
     * com.example.game the expected authority is com.example.game.joyplefileprovider.
     */
    private boolean checkJoypleProvider(Activity activity) {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo providerInfos[] = packageInfo.providers;
            // An app that declares no providers has a null array and is treated as missing the
            // provider.
            if (providerInfos == null)
                return false;

            int count = providerInfos.length;
            for (int index = 0; index < count; ++index) {
                if (providerInfos[index].authority.equals(activity.getPackageName() + ".joyplefileprovider"))
                    return true;

            }

            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Check-and-set under the lock: a second caller while the flag is true gets -612. The callback
     * runs synchronously while the lock is held, so work it starts on the same thread runs inside
     * this block. Java monitors are reentrant, so flagEndAsync can be called from there without
     * blocking.
     */
    private void flagStartAsync(IJoypleResultCallback<Void> result) {
        synchronized (mAsyncJoypleUILock) {
            if(mbAsyncJoypleUI) {
                result.onResult(JoypleResult.GetFailResult(-612, "Joyple UI is already open!!!"));
                return;
            }else{
                mbAsyncJoypleUI = true;
            }
            JoypleLogger.d(TAG + "Staring async Joyple UI");
            result.onResult(JoypleResult.GetSuccessResult());
        }
    }

    /**
     * Clears the flag under the same lock. Calling it when no UI is open has no further effect.
     */
    private void flagEndAsync() {
        synchronized (mAsyncJoypleUILock) {
            JoypleLogger.d(TAG + "Ending async Joyple UI");
            mbAsyncJoypleUI = false;
        }
    }

    /**
     * The timestamp is taken as seconds and multiplied by 1000 in long arithmetic, so 60 becomes
     * 60000 ms. It is formatted as year, month and day with Korean unit suffixes under
     * Locale.KOREA.
     */
    private String timeStampToDate(long timestamp){
        String date = (new SimpleDateFormat("yyyy년 MM월 dd일", Locale.KOREA)).format(new Date(timestamp*1000));
        return date;
    }
}
