/*
 * Logs a user in with an email and password. init clears both credentials, setExtraData reads them
 * from a Bundle, and authorizeByType sends them through checkAccount using the map built by
 * getAcountInfo. The server reply is checked for an unknown account first and then for a wrong
 * password. After that the policy agreement flag is stored and joypleAuthorize finishes the login,
 * optionally after the policy UI. Link, image and IDP login calls report code -699, while
 * autoIdpLogin reports success without doing anything.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.os.Bundle;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class AuthClientJoyple extends AuthClient {
    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientJoyple.class);

    /**
     * The nested holder class is initialised by the JVM only on first access, so the single
     * instance is created lazily and only once.
     */
    public static AuthClientJoyple GetInstance() { return AuthClientHolder.instance; }

    private static final class AuthClientHolder {
        public static final AuthClientJoyple instance = new AuthClientJoyple();
    }

    /**
     * Credentials shared by getAcountInfo and getEmail; init resets them to empty strings and
     * setExtraData replaces them.
     */
    private String mEmail;
    private String mPwd;

    @Override
    public void init(Activity activity, IJoypleResultCallback<AuthClient> complete) {
        mEmail = "";
        mPwd = "";

        // Unlike the other callbacks in this class, a null callback is tolerated here.
        if(complete != null) {
            complete.onResult(JoypleResult.GetSuccessResult(AuthClientJoyple.GetInstance()));
        }
    }

    @Override
    public void setExtraData(Bundle bundle) {
        // Missing keys fall back to empty strings; the bundle itself must be non-null.
        mEmail = bundle.getString("email", "");
        mPwd = bundle.getString("pw", "");
    }


    @Override
    public void authorizeByType(Activity activity, int providerType, final IJoypleResultCallback<Void> authorizationCallback) {
        checkAccount(HttpRequestType.COMMON, getAcountInfo(), new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                //서버와 통신 오류
                if(!result.isSuccess()){
                    handleError(result, authorizationCallback);
                    return;
                }

                JSONObject data = result.getContent();
                //미 가입 유저
                if(data.optInt("game_exists") == 0) {
                    authorizationCallback.onResult(JoypleResult.GetFailResult(-100, "UNREGISTERD_USER"));
                    return;
                }

                //비밀번호 오류
                if(data.optInt("password_match") == 0 ) {
                    authorizationCallback.onResult(JoypleResult.GetFailResult(-101, "WRONG_PWD"));
                    return;
                }

                // Only a policy value of exactly 1 records agreement; 0, any other number or a
                // missing key records false.
                JoypleSharedPreferenceManager.setAgreementStatus(activity, (data.optInt("policy") == 1) ? true : false);
                if (JoypleGameInfoManager.GetInstance().isIgnoreEula()) {
                    joypleAuthorize(activity, authorizationCallback);
                }
                else {
                    JoyplePolicyManager.GetInstance().showPolicyUI(activity, result1 -> {
                        // A failed policy screen ends the session through doExpiresSession and
                        // reports -521 with the screen's error message instead of logging in.
                        if(!result1.isSuccess()) {
                            doExpiresSession();
                            authorizationCallback.onResult(JoypleResult.GetFailResult(-521, result1.getErrorMessage()));
                            return;
                        }

                        joypleAuthorize(activity, authorizationCallback);
                    });
                }
            }
        });
    }

    @Override
    public void linkService(Activity activity, IJoypleResultCallback<Void> complete) {
        complete.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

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
    public String getToken() {
        return null;
    }

    @Override
    protected Map<String, Object> getAcountInfo() {
        Map<String, Object> params = new HashMap<>();
        // The same email and password go out under two key pairs, uid/pw and email/password, and
        // device_collect_state is always 1.
        params.put("login_type", getAuthType().getLoginType());
        params.put("uid", mEmail);
        params.put("pw", mPwd);
        params.put("device_collect_state",1);

        params.put("email", mEmail);
        params.put("password", mPwd);

        return params;
    }

    @Override
    protected AuthType getAuthType() { return AuthType.EMAIL; }

    @Override
    protected void notifySessionStatus() {
        // Stores EMAIL as the last login type in shared preferences, which
        // JoypleSession.getLoginType later reads back.
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());
    }

    @Override
    protected String getEmail() {
        return mEmail;
    }
}
