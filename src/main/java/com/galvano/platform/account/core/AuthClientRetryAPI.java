/*
 * Reissues a session from the tokens already held, with no identity-provider sign-in.
 * authorizeByType sends an authorization request to REISSUED_URI. On success it restores the
 * session from the returned access and refresh tokens; on error it hands off to the inherited
 * handleException. The remaining overrides are fixed answers. init and autoIdpLogin succeed at
 * once, while idpLogin and both link calls fail with -500. The account map is empty, email and
 * password are "", and the token is null.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.os.Bundle;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.Map;

final class AuthClientRetryAPI extends AuthClient {
    private final static String TAG = JoypleUtil.GetClassTagName(AuthClientRetryAPI.class);

    /**
     * Lazy holder singleton shared by all callers.
     */
    public static AuthClientRetryAPI getInstance() {
        return AuthClientHolder.instance;
    }

    private static final class AuthClientHolder {
        public static final AuthClientRetryAPI instance = new AuthClientRetryAPI();
    }

    @Override
    protected AuthType getAuthType() {
        return AuthType.RETRY_API;
    }

    /**
     * Records no login type, unlike the identity-provider clients.
     */
    @Override
    protected void notifySessionStatus() {
        //Do nothing
    }

    @Override
    public void init(Activity activity, IJoypleResultCallback<AuthClient> callback) {
        // Needs no setup and returns the singleton as the init result.
        callback.onResult(JoypleResult.GetSuccessResult(getInstance()));
    }

    @Override
    public void setExtraData(Bundle extraData) {
        // Do nothing
    }

    @Override
    public void authorizeByType(Activity activity, int serviceType, final IJoypleResultCallback<Void> authorizationCallback) {
        // A null callback fails fast with an exception, since neither the success nor the error
        // branch could report back.
        if (authorizationCallback == null) {
            throw new JoypleRuntimeException("Unable authorize: authorizationCallback is NULL.");
        }

        JoypleAccountAPI.requestAPI(JoypleAccountAPI.getAuthorizationRequest(JoypleAccountAPI.REISSUED_URI, null,
                new ObjectCallback<JoypleToken>() {
                    @Override
                    public void onComplete(JoypleToken joypleToken, Response response) {
                        // The session is restored from both returned tokens before success is
                        // reported, so callers see the new session in their callback.
                        JoypleSession.restoreSessionByTokenInfo(joypleToken.getAccessToken(), joypleToken.getRefreshToken());
                        authorizationCallback.onResult(JoypleResult.GetSuccessResult());
                    }

                    @Override
                    public void onError(Response response) {
                        // Errors go to the inherited handler along with the caller's callback.
                        handleException(response, authorizationCallback);
                    }
                }));
    }

    @Override
    public void linkService(Activity activity, IJoypleResultCallback<Void> callback) {
        // Linking is unsupported for reissue; it always fails with -500.
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported API"));
    }

    @Override
    public void linkServiceBySnsToken(Activity activity, String snsToken, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported API"));
    }

    @Override
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        // Reports success at once without doing any work.
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void idpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        // Interactive login is unsupported here; it fails with -500.
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported API"));
    }

    @Override
    protected Map<String, Object> getAcountInfo() {
        // No account fields are sent for a reissue.
        Map<String, Object> account = new HashMap<>();
        return account;
    }

    @Override
    protected String getEmail() {
        return "";
    }

    @Override
    protected String getPwd() {
        return "";
    }

    @Override
    protected String getToken() {
        // Returns null rather than "", so callers must handle a null token.
        return null;
    }
}
