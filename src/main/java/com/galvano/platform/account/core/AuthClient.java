package com.galvano.platform.account.core;

import android.app.Activity;
import android.os.Bundle;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.ServerResponseHandlerWithJoypleObject;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.idp.facebook.AuthClientFacebook;
import com.galvano.platform.idp.google.AuthClientGoogle;
import com.galvano.platform.idp.vtc.AuthClientVTC;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그인 타입별 인증 클라이언트의 기반 클래스.
 * <ul>
 * <li>authorize: 각 클라이언트의 IDP 로그인/계정 확인/약관 후 {@link #joypleAuthorize} 로 Joyple 토큰을 받아 세션을 연다.</li>
 * <li>linkService: IDP 로그인 후 {@link #thirdPartyAccountLink} 로 현재 계정에 연동한다.</li>
 * <li>disconnect / withdraw: 서버에 로그아웃/탈퇴를 요청하고 세션을 닫는다.</li>
 * </ul>
 */
public abstract class AuthClient {
    private static final String TAG = JoypleUtil.GetClassTagName(AuthClient.class);

    private static final String SNS_ACCESS_TOKEN_KEY = "sns_access_token";

    /**
     * 1: 로그인, 2: sns 토큰 로그인, 3: 연동, 4: sns 토큰 연동
     */
    protected int _serviceType = 1;

    /**
     * authorize 를 시작할 때 기기에 저장되어 있던 JDID
     */
    protected String _localJDID = "";

    /**
     * 로그인 타입에 맞는 클라이언트를 초기화하여 돌려준다.
     */
    public static void getAuthClientByType(Activity activity, AuthType authType, IJoypleResultCallback<AuthClient> callback) {
        AuthClient client;
        switch (authType) {
            case GUEST:
                client = AuthClientGuest.GetInstance();
                break;
            case EMAIL:
                client = AuthClientJoyple.GetInstance();
                break;
            case JOIN:
                client = AuthClientJoin.GetInstance();
                break;
            case KAKAO:
                client = AuthClientKakao.GetInstance();
                break;
            case AUTO_LOGIN:
            case REFRESH_TOKEN:
                client = AuthClientRefreshToken.GetInstance();
                break;
            case APPLE:
                client = AuthClientApple.getInstance();
                break;
            case GOOGLE_PLAY:
                client = AuthClientGooglePlay.getInstance();
                break;
            case GOOGLE:
                client = AuthClientGoogle.GetInstance();
                break;
            case FACEBOOK:
                client = AuthClientFacebook.GetInstance();
                break;
            case VTC:
                client = AuthClientVTC.GetInstance();
                break;
            default:
                callback.onResult(JoypleResult.GetFailResult(-544, "Not found AuthClient of " + authType));
                return;
        }

        client.init(activity, callback);
    }

    public abstract void init(Activity activity, IJoypleResultCallback<AuthClient> callback);

    public abstract void setExtraData(Bundle extraData);

    /**
     * @param serviceType 1: 로그인, 2: sns 토큰 로그인, 3: 연동, 4: sns 토큰 연동
     */
    public void authorize(Activity activity, int serviceType, IJoypleResultCallback<Void> callback) {
        _serviceType = serviceType;
        _localJDID = DeviceUtilsManager.GetInstance().getJoypleDeviceId();

        JoypleLogger.d(TAG + "authorize %s, serviceType : %d", getAuthType(), serviceType);
        authorizeByType(activity, serviceType, callback);
    }

    protected abstract void authorizeByType(Activity activity, int serviceType, IJoypleResultCallback<Void> callback);

    public abstract void linkService(Activity activity, IJoypleResultCallback<Void> callback);

    public abstract void linkServiceBySnsToken(Activity activity, String snsToken, IJoypleResultCallback<Void> callback);

    public abstract void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback);

    public abstract void idpLogin(Activity activity, IJoypleResultCallback<Void> callback);

    public void onlyIDPLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    public void getIDPImageURL(Activity activity, IJoypleResultCallback<String> callback) {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    protected abstract Map<String, Object> getAcountInfo();

    protected abstract AuthType getAuthType();

    /**
     * 로그인/연동에 성공했을 때 로그인 타입을 기록한다.
     */
    protected abstract void notifySessionStatus();

    protected abstract String getEmail();

    protected abstract String getToken();

    protected String getPwd() {
        return "";
    }

    /**
     * 로그인 요청의 extra_data. 없으면 null.
     */
    protected JSONObject getAuthExtraData() throws JSONException {
        return null;
    }

    /**
     * 로그인 정보에 sns 토큰이 비어 있을 때 IDP 에서 토큰을 받아 채운다. 기본은 그대로 돌려준다.
     */
    protected void requestSnsAccessToken(Activity activity, Map<String, Object> accountInfo, IJoypleResultCallback<Map<String, Object>> callback) {
        callback.onResult(JoypleResult.GetSuccessResult(accountInfo));
    }

    /**
     * IDP 쪽 로그인 상태를 끝낸다. IDP 가 없는 클라이언트는 할 일이 없다.
     */
    protected void authExpires() {
        JoypleLogger.d(TAG + "authExpires() %s", getAuthType());
    }

    /**
     * 계정 확인 (가입 여부 game_exists, 약관 동의 policy, 비밀번호 일치 password_match)
     */
    protected void checkAccount(HttpRequestType requestType, Map<String, Object> accountInfo, IJoypleResultCallback<JSONObject> callback) {
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.ACCOUNT_CHECK_URI)
                .method(HttpMethod.POST)
                .requestType(requestType)
                .parameters(accountInfo == null ? null : withoutNullValues(accountInfo))
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "checkAccount", callback));
    }

    /**
     * Joyple 로그인: 계정 정보로 토큰을 받아 세션을 연다.
     */
    protected void joypleAuthorize(final Activity activity, final IJoypleResultCallback<Void> callback) {
        Map<String, Object> accountInfo = new HashMap<>(getAcountInfo());
        if (accountInfo.containsKey(SNS_ACCESS_TOKEN_KEY) && ObjectUtils.isEmpty(accountInfo.get(SNS_ACCESS_TOKEN_KEY))) {
            requestSnsAccessToken(activity, accountInfo, tokenResult -> requestJoypleAuthorize(activity, tokenResult.getContent(), callback));
        } else {
            requestJoypleAuthorize(activity, accountInfo, callback);
        }
    }

    private void requestJoypleAuthorize(final Activity activity, Map<String, Object> accountInfo, final IJoypleResultCallback<Void> callback) {
        Map<String, Object> params = withoutNullValues(accountInfo);
        params.put("mcc", DeviceUtilsManager.GetInstance().getMcc());
        params.put("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());
        params.put("market", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(false));
        if (!params.containsKey("device_collect_state")) {
            params.put("device_collect_state", 1);
        }

        try {
            JSONObject extraData = getAuthExtraData();
            if (extraData != null) {
                params.put("extra_data", extraData.toString());
            }
        } catch (JSONException e) {
            JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
        }

        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.AUTHENTICATION_URI)
                .method(HttpMethod.POST)
                .requestType(HttpRequestType.COMMON)
                .parameters(params)
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandlerWithJoypleObject<>(TAG + "joypleAuthorize", result -> {
            if (!result.isSuccess()) {
                handleError(result, callback);
                return;
            }
            joypleLoginComplete(activity, result.getContent(), callback);
        }, JoypleToken.class));
    }

    /**
     * 받은 토큰으로 세션을 열고 로그인 타입을 기록한다.
     */
    protected void joypleLoginComplete(Activity activity, JoypleToken token, IJoypleResultCallback<Void> callback) {
        JoypleSession.restoreSessionByTokenInfo(token.getAccessToken(), token.getRefreshToken());
        if (!JoypleSession.getActiveSession().isOpened()) {
            callback.onResult(JoypleResult.GetFailResult(-103, "ADD_SESSION_FAILED"));
            return;
        }

        notifySessionStatus();
        JoypleSharedPreferenceManager.setAlreadyLoginStatus(activity, true);
        if (getAuthType() != AuthType.REFRESH_TOKEN) {
            JoypleSharedPreferenceManager.setIsGuest(activity, getAuthType() == AuthType.GUEST);
        }

        JoypleLogger.d(TAG + "login complete : %s", getAuthType());
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    /**
     * 현재 로그인 계정에 IDP 계정을 연동한다.
     */
    protected void thirdPartyAccountLink(Map<String, Object> accountInfo, final IJoypleResultCallback<Void> callback) {
        Map<String, Object> params = withoutNullValues(accountInfo);
        if (!params.containsKey("login_type")) {
            params.put("login_type", getAuthType().getLoginType());
        }

        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.THIRD_PARTY_ACCOUNT_LINK_URI)
                .method(HttpMethod.POST)
                .requestType(HttpRequestType.API)
                .parameters(params)
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "thirdPartyAccountLink", result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            notifySessionStatus();
            callback.onResult(JoypleResult.GetSuccessResult());
        }));
    }

    /**
     * 연동하려던 IDP 계정이 이미 다른 계정에 연결되어 있을 때, 그 계정 정보를 조회한다. (dup_type 등)
     */
    public void requestVerityAccount(IJoypleResultCallback<JSONObject> callback) {
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.VERIFY_ACCOUNT_SEARCH_URI)
                .method(HttpMethod.POST)
                .requestType(HttpRequestType.API)
                .parameters(withoutNullValues(getAcountInfo()))
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestVerityAccount", callback));
    }

    /**
     * 연동하려던 IDP 계정을 현재 계정으로 옮겨 병합한다.
     */
    public void requestMergeAccount(String email, final IJoypleResultCallback<Void> callback) {
        Map<String, Object> params = withoutNullValues(getAcountInfo());
        if (!ObjectUtils.isEmpty(email)) {
            params.put("email", email);
        }

        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.MERGE_ACCOUNT_URI)
                .method(HttpMethod.POST)
                .requestType(HttpRequestType.API)
                .parameters(params)
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestMergeAccount", result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            callback.onResult(JoypleResult.GetSuccessResult());
        }));
    }

    /**
     * 로그아웃: 서버 세션을 끊고 IDP 로그인과 로컬 세션을 끝낸다.
     */
    public void disconnect(Activity activity, final IJoypleResultCallback<Void> callback) {
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.DISCONNECT_URI)
                .method(HttpMethod.POST)
                .requestType(HttpRequestType.AUTHORIZATION)
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "disconnect", result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            doExpiresSession();
            callback.onResult(JoypleResult.GetSuccessResult());
        }));
    }

    /**
     * 계정 삭제: 서버에 탈퇴를 요청하고 세션을 끝낸다.
     */
    public void withdraw(final IJoypleResultCallback<Void> callback) {
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.WITHDRAW_URI)
                .method(HttpMethod.POST)
                .requestType(HttpRequestType.AUTHORIZATION)
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "withdraw", result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            doExpiresSession();
            callback.onResult(JoypleResult.GetSuccessResult());
        }));
    }

    /**
     * IDP 로그인, 로컬 세션(토큰), 보관한 유저 데이터를 모두 끝낸다.
     */
    protected void doExpiresSession() {
        authExpires();
        JoypleData.getInstance().clear();
        JoypleSession.expires();
    }

    /**
     * 서버 요청 실패를 전달한다. 자동 로그인은 복원해 둔 세션을 닫는다. (토큰은 남긴다)
     */
    protected void handleError(JoypleResult<?> result, IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "%s authorize failed : %d, %s", getAuthType(), result.getErrorCode(), result.getErrorMessage());

        if (getAuthType() == AuthType.REFRESH_TOKEN) {
            JoypleSession.expireOnlySessionState();
        }

        callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
    }

    private static Map<String, Object> withoutNullValues(Map<String, Object> map) {
        Map<String, Object> params = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }
}
