/*
 * Logs in again from the access and refresh tokens kept in shared preferences. authorizeByType
 * restores the session from them, calls checkAccount with no parameters, stores the policy flag
 * and optionally shows the policy UI. requestAutoLogin then asks the server for reissued tokens,
 * reopens the session with them, broadcasts the reissue and finishes through joypleLoginComplete.
 * Separately, it resolves the client for the last stored login type, keeps it in mPreClient and
 * starts its autoIdpLogin, so that authExpires can be forwarded to it.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandlerWithJoypleObject;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.playgame.JoypleGooglePlayGameService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AuthClientRefreshToken extends AuthClient {
    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientRefreshToken.class);

    public static AuthClientRefreshToken GetInstance() { return AuthClientHolder.instance; }

    private static final class AuthClientHolder {
        public static final AuthClientRefreshToken instance = new AuthClientRefreshToken();
    }

    /**
     * Client of the last stored login type; it stays null until getAuthClientByType succeeds
     * inside authorizeByType.
     */
    private AuthClient mPreClient;

    @Override
    public void init(Activity activity, IJoypleResultCallback<AuthClient> complete) {
        complete.onResult(JoypleResult.GetSuccessResult(AuthClientRefreshToken.GetInstance()));
    }

    @Override
    public void setExtraData(Bundle bundle) {}

    @Override
    public void linkServiceBySnsToken(Activity activity, String loginId, IJoypleResultCallback<Void> complete) {
        complete.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void getIDPImageURL(Activity activity, IJoypleResultCallback<String> complete) {
        complete.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void onlyIDPLogin(Activity activity, IJoypleResultCallback<Void> complete) {
        complete.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> complete) {
        complete.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void idpLogin(Activity activity, IJoypleResultCallback<Void> complete) {
        complete.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void linkService(Activity activity, IJoypleResultCallback<Void> complete) {
        complete.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void authExpires() {
        JoypleLogger.d(TAG + "authExpires()");

        // Expiry is forwarded to the earlier login type's client only if one was resolved;
        // otherwise this method only logs.
        if(mPreClient != null) mPreClient.authExpires();
    }

    @Override
    public void authorizeByType(Activity activity, int providerType, final IJoypleResultCallback<Void> authorizationCallback) {
        String accessToken = JoypleSharedPreferenceManager.getAccessToken(activity);
        String refreshToken = JoypleSharedPreferenceManager.getRefreshToken(activity);

        // TextUtils.isEmpty treats null and "" alike, so a missing token of either kind fails with
        // -514 before any network call.
        if(TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)){
            authorizationCallback.onResult(JoypleResult.GetFailResult(-514, "CLIENT_AUTO_LOGIN_FAIL"));
            return;
        }

        // Device data is initialised before the session is restored and before requestAutoLogin
        // reads the mcc.
        DeviceUtilsManager.GetInstance().initialize(activity);
        // Reopens the session from the stored tokens (see JoypleSession.restoreSessionByTokenInfo)
        // before checkAccount is sent as an AUTHORIZATION request.
        JoypleSession.restoreSessionByTokenInfo(accessToken, refreshToken);
        // No account parameters are sent, unlike in the email client.
        checkAccount(HttpRequestType.AUTHORIZATION, null, new IJoypleResultCallback<JSONObject>(){
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                //서버와 통신 오류
                if(!result.isSuccess()){
                    handleError(result, authorizationCallback);
                    return;
                }

                // Only policy == 1 records agreement; a missing key records false.
                JoypleSharedPreferenceManager.setAgreementStatus(activity, (result.getContent().optInt("policy") == 1) ? true : false);
                if (JoypleGameInfoManager.GetInstance().isIgnoreEula()) {
                    requestAutoLogin(activity, authorizationCallback);
                }
                else {
                    JoyplePolicyManager.GetInstance().showPolicyUI(activity, result1 -> {
                        // A failed policy screen reports -521 with its message; unlike in the
                        // email client, the session is not expired here.
                        if(!result1.isSuccess()) {
                            authorizationCallback.onResult(JoypleResult.GetFailResult(-521, result1.getErrorMessage()));
                            return;
                        }

                        requestAutoLogin(activity, authorizationCallback);
                    });
                }
            }
        });

        // This runs right after checkAccount returns and does not depend on its outcome.
        // getLoginType falls back to GUEST when no login type is stored.
        final AuthType loginType = JoypleSession.getLoginType();

        JoypleLogger.d(TAG + "requestTokenRefresh:%s", loginType);

        AuthClient.getAuthClientByType(activity, loginType, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> result) {
                // A failure to resolve the client is dropped silently, leaving mPreClient as it
                // was.
                if(!result.isSuccess()) return;
                // The results of the Google Play Games auto login and of the autoIdpLogin call
                // below are both ignored.
                JoypleGooglePlayGameService.GetInstance().autoLogIn(activity, result1 -> {});

                mPreClient = result.getContent();
                mPreClient.autoIdpLogin(activity, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                    }
                });
            }
        });
    }

    private void requestAutoLogin(Activity activity, final IJoypleResultCallback<Void> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mcc", DeviceUtilsManager.GetInstance().getMcc());
        String marketCode = JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(false);
        params.put("market", marketCode);

        // 기기 ID가 바뀐 경우 이전 ID를 함께 보낸다
        String jdid = DeviceUtilsManager.getJoypleDeviceId(activity);
        // old_jdid is sent only when both ids are non-empty and differ. A current id of "B" with a
        // saved "A" adds extra_data {"old_jdid":"A"}, while equal ids or an empty one add nothing.
        if (!TextUtils.isEmpty(jdid) && !TextUtils.isEmpty(_localJDID) && !jdid.equals(_localJDID)) {
            JSONObject extra = new JSONObject();
            try {
                extra.put("old_jdid", _localJDID);
                // If building the JSON fails, the params go out without extra_data.
                params.put("extra_data", extra.toString());
            } catch (JSONException e) {
                JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
            }

            JoypleLogger.d(TAG + "extra data = %s", extra.toString());
        }

        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.REISSUED_URI)
                .method(HttpMethod.GET)
                .requestType(HttpRequestType.AUTHORIZATION)
                .parameters(params)
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandlerWithJoypleObject<>(TAG + "requestJoypleAuthorize", result -> {
            // The progress indicator is hidden before the result is checked, so it also goes away
            // on failure.
            JoypleLoadingManager.GetInstance().hideProgress(activity);
            if(!result.isSuccess()) {
                handleError(result, callback);
                return;
            }

            JoypleToken tokenInfo = result.getContent();
            // The reissued tokens replace the session before SESSION_REISSUED_ACTION is broadcast.
            // notifySessionChanged skips the broadcast when there is no active session or no main
            // context.
            JoypleSession.restoreSessionByTokenInfo(tokenInfo.getAccessToken(), tokenInfo.getRefreshToken());
            JoypleSession.notifySessionChanged(JoypleSession.SESSION_REISSUED_ACTION);

            JoypleLogger.d(TAG + "%s", "Tokens have been reissued");

            // Finishing the login uses the reissued token info, not the tokens read at the start.
            joypleLoginComplete(activity, tokenInfo, callback);
        }, JoypleToken.class));
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    protected Map<String, Object> getAcountInfo() {
        return new HashMap<>();
    }

    @Override
    protected AuthType getAuthType() { return AuthType.REFRESH_TOKEN; }

    /**
     * Unlike the email and token clients, this one does not store its own type as the login type.
     */
    @Override
    protected void notifySessionStatus() { }

    @Override
    protected String getEmail() {
        // Returns an empty string, not null as the token client does.
        return "";
    }
}
