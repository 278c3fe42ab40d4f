/*
 * Adapts the Facebook login held by FacebookService to the inherited AuthClient flow, as a lazily
 * created singleton. init prepares the service once, and its callback manager must exist before
 * any login call. Each authorize or link call runs the Facebook login and then hands an account
 * map to the inherited account check, authorization or link calls. The map gets its token through
 * getToken, which prefers the token the service holds now and otherwise falls back to
 * mFacebookAccessToken. That fallback copy is filled by idpLogin, setExtraData or
 * linkServiceBySnsToken.
 */
package com.galvano.platform.idp.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.platform.account.core.AuthClient;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AuthClientFacebook extends AuthClient {
    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientFacebook.class);

    /**
     * Fallback token that getToken returns when FacebookService holds none; each init that
     * actually runs resets it to empty.
     */
    private String mFacebookAccessToken = "";
    /**
     * Set only from the outcome of the service init, so a failed init lets the next init call try
     * again.
     */
    private boolean mbIsInit = false;

    /**
     * Holder idiom: the JVM creates the instance when GetInstance first touches this class, so
     * creation is lazy and happens once without explicit locking.
     */
    private static final class AuthClientHolder {
        public static final AuthClientFacebook instance = new AuthClientFacebook();
    }

    public static AuthClientFacebook GetInstance() {
        return AuthClientHolder.instance;
    }

    @Override
    public void init(final Activity activity, final IJoypleResultCallback<AuthClient> callback) {
        // Once initialised, later calls report success at once without touching the service again.
        if (mbIsInit) {
            callback.onResult(JoypleResult.GetSuccessResult(GetInstance()));
            return;
        }
        mFacebookAccessToken = "";
        // Whatever thread the service answers on, the flag update and the caller's callback both
        // run on the activity's UI thread.
        FacebookService.GetInstance().init(activity, result -> activity.runOnUiThread(() -> {
            mbIsInit = result.isSuccess();
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            callback.onResult(JoypleResult.GetSuccessResult(GetInstance()));
        }));

    }

    @Override
    public void setExtraData(Bundle bundle) {
        // Uses the same key that linkServiceBySnsToken and getAcountInfo write; a bundle without
        // the key leaves the fallback token empty.
        mFacebookAccessToken = bundle.getString("sns_access_token", "");
    }

    @Override
    public void authorizeByType(final Activity activity, final int serviceType, final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "thidPartyLogin(Facebook)!!");

        // Stored in the inherited field before any asynchronous step, so the inherited calls made
        // later in the chain see this request's type.
        _serviceType = serviceType;

        // Type 2 skips the Facebook login and the account check and goes straight to
        // authorization.
        if (serviceType == 2) {
            joypleAuthorize(activity, callback);
            return;
        }

        // Other types chain a Facebook login, then an account check with the fresh token and
        // profile, then authorization. A failing step ends the chain; login failures go straight
        // to the caller, and check failures go through handleError.
        idpLogin(activity, result -> {

            if (!result.isSuccess()) {
                callback.onResult(result);
                return;
            }

            checkAccount(HttpRequestType.COMMON, getAcountInfo(), checkAccountResult -> {
                if (!checkAccountResult.isSuccess()) {
                    handleError(checkAccountResult, callback);
                    return;
                }

                joypleAuthorize(activity, callback);
            });
        });
    }

    @Override
    public void linkService(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Linking always uses type 3, whatever type an earlier authorize call stored.
        _serviceType = 3;

        idpLogin(activity, result ->
        {
            if (!result.isSuccess()) {
                callback.onResult(result);
                return;
            }

            thirdPartyAccountLink(getAcountInfo(), callback);
        });
    }

    @Override
    public void linkServiceBySnsToken(Activity activity, String token, IJoypleResultCallback<Void> callback) {
        _serviceType = 3;
        // Kept so getToken can fall back on it when the service holds no token; unlike
        // getAcountInfo, the link map here carries only the token.
        mFacebookAccessToken = token;

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("sns_access_token", mFacebookAccessToken);

        thirdPartyAccountLink(map, callback);
    }

    @Override
    public void getIDPImageURL(Activity activity, IJoypleResultCallback<String> callback) {
        FacebookService.GetInstance().getIDPImageURL(activity, callback);
    }

    @Override
    public void onlyIDPLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        FacebookService.GetInstance().onlyIDPLogin(activity, callback);
    }

    @Override
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        FacebookService.GetInstance().autoLogin(activity, callback);
    }

    @Override
    public void idpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        FacebookService.GetInstance().login(activity, result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            // Copied after a successful login so the token outlives expires, which empties the
            // service's own copy; getToken then returns this copy.
            mFacebookAccessToken = FacebookService.GetInstance().getFacebookAccessToken();
            callback.onResult(JoypleResult.GetSuccessResult());
        });
    }

    @Override
    protected Map<String, Object> getAcountInfo() {
        // The email may be empty when the profile request returned none, and the id comes from the
        // live service token when one is held.
        Map<String, Object> param = new HashMap<>();
        param.put("login_type", getAuthType().getLoginType());
        param.put("sns_access_token", getToken());
        param.put("email", FacebookService.GetInstance().getFacebookEmail());
        param.put("id", FacebookService.GetInstance().getfacebookUserID());

        return param;
    }

    @Override
    protected AuthType getAuthType() {
        return AuthType.FACEBOOK;
    }

    @Override
    protected void notifySessionStatus() {
        // Saves Facebook as the login type, using the app's main context rather than an activity.
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());

    }

    @Override
    public void authExpires() {
        JoypleLogger.d(TAG + "authExpires()");
        FacebookService.GetInstance().expires();
    }

    @Override
    protected String getToken() {
        // Example: after expires the service returns "", so the token last copied by idpLogin,
        // setExtraData or linkServiceBySnsToken is returned instead.
        String facebookToken = FacebookService.GetInstance().getFacebookAccessToken();
        if (TextUtils.isEmpty(facebookToken)) {
            return mFacebookAccessToken;
        }

        return facebookToken;
    }

    @Override
    protected String getEmail() {
        // Always empty here; the email sent for accounts comes from FacebookService inside
        // getAcountInfo instead.
        return "";
    }
}
