/*
 * Signs players in through the VTC identity provider and turns that sign-in into a platform
 * session or an account link. init must succeed first: it reads the client id and secret from the
 * game's auth provider settings, checks the VTC enabled flag and creates the VTCManager that
 * drives the GoPlay SDK. idpLogin then stores the VTC user id and access token, and getAcountInfo
 * packs them into the request map used by checkAccount or thirdPartyAccountLink. authorizeByType
 * chains login, account check, policy consent and joypleAuthorize, and reports the first failure
 * to the caller.
 */
package com.galvano.platform.idp.vtc;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.platform.account.core.AuthClient;
import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AuthClientVTC extends AuthClient {

    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientVTC.class);

    /**
     * Set only after credentials are found and VTC is enabled; once true, init reports success at
     * once without reading settings again.
     */
    private boolean mbIsInit = false;

    public static AuthClientVTC GetInstance() {

        return AuthClientHolder.instance;
    }

    /**
     * The holder class is loaded on the first GetInstance call, so the JVM creates the single
     * instance lazily and only once.
     */
    private static final class AuthClientHolder {
        public static final AuthClientVTC instance = new AuthClientVTC();
    }

    /**
     * Filled by a successful idpLogin and sent by getAcountInfo, so both stay null until a VTC
     * login has succeeded.
     */
    private String mVTCUserId;
    private String mVTCAccessToken;
    /**
     * Loaded from the auth provider only when either value is empty, so values read by an earlier
     * call are kept even if that call then failed the enabled check.
     */
    private String mClientSecret;
    private String mClientId;

    /**
     * Created by init; idpLogin, and with it every login and link path, uses it, so init has to
     * run first.
     */
    private VTCManager mVTCManager;

    @Override
    public void setExtraData(Bundle extra) {

    }

    @Override
    public void init(Activity activity, IJoypleResultCallback<AuthClient> callback) {

        if (mbIsInit == true) {
            callback.onResult(JoypleResult.GetSuccessResult(AuthClientVTC.GetInstance()));
            return;
        }

        // Both values come from one provider entry; if there is none the call fails with -531 and
        // mbIsInit stays false, so a later call tries again.
        if (TextUtils.isEmpty(mClientId) || TextUtils.isEmpty(mClientSecret)) {

            IIdpAuthInfo authInfo = JoypleGameInfoManager.GetInstance().getAuthProvider(AuthType.VTC);
            if (authInfo == null) {
                callback.onResult(JoypleResult.GetFailResult(-531, "VTC authorization setting error."));
                return;
            }

            mClientId = authInfo.getAuthProviderId();
            mClientSecret = authInfo.getAuthProviderSecret();
        }

        // Checked after the credentials load: a disabled flag fails with -699 and leaves mbIsInit
        // false.
        boolean bVTCEnabled = JoypleGameInfoManager.GetInstance().getVTCEnabled();
        if (bVTCEnabled == false) {
            callback.onResult(JoypleResult.GetFailResult(-699, "VTC Auth unabled!!"));
            return;
        }

        mbIsInit = true;

        // A manager is built only on the first successful init, because the early return above
        // skips this block on later calls.
        mVTCManager = new VTCManager();

        JoypleLogger.d(TAG + "VTC ClientId : " + mClientId);
        mVTCManager.init(activity, mClientId, mClientSecret);

        callback.onResult(JoypleResult.GetSuccessResult(AuthClientVTC.GetInstance()));
    }

    @Override
    protected void authorizeByType(Activity activity, int authorizeType, IJoypleResultCallback<Void> callback) {
        _serviceType = authorizeType;
        idpLogin(activity, idpResult -> {

            if (idpResult.isSuccess() == false) {
                callback.onResult(idpResult);
                return;
            }

            // The account check runs only after idpLogin has stored the token and user id, because
            // getAcountInfo reads them.
            checkAccount(HttpRequestType.COMMON, getAcountInfo(), checkResult -> {
                if (checkResult.isSuccess() == false) {
                    // A failed check goes to handleError from AuthClient instead of straight to
                    // the callback.
                    handleError(checkResult, callback);
                    return;
                }

                JSONObject contents = checkResult.getContent();

                // A policy value of 1 means agreed; any other value, including a missing key that
                // optInt turns into 0, stores false.
                int nPolicyValue = contents.optInt("policy");
                boolean isPolicyChecked = (nPolicyValue == 1);
                JoypleSharedPreferenceManager.setAgreementStatus(activity, isPolicyChecked);

                // When the EULA is ignored, authorization goes ahead without the policy UI, but
                // the agreement flag above is still saved.
                boolean isIgnoredEula = JoypleGameInfoManager.GetInstance().isIgnoreEula();
                if (isIgnoredEula == true) {
                    joypleAuthorize(activity, callback);
                } else {
                    JoyplePolicyManager.GetInstance().showPolicyUI(activity, eulaResult -> {
                        if (eulaResult.isSuccess() == false) {
                            // A declined or failed policy screen ends the session before -521 is
                            // reported with the screen's message.
                            doExpiresSession();
                            callback.onResult(JoypleResult.GetFailResult(-521, eulaResult.getErrorMessage()));
                            return;
                        }

                        joypleAuthorize(activity, callback);
                    });
                }
            });
        });
    }

    @Override
    protected void authExpires() {
        // Base session cleanup runs first, then the GoPlay SDK session is logged out; the null
        // check covers a client whose init never succeeded.
        super.authExpires();
        if (mVTCManager != null) {
            mVTCManager.logOut();
        }
    }

    @Override
    public void linkService(Activity activity, IJoypleResultCallback<Void> callback) {
        // Service type 3 marks the link flow; after a VTC login the stored account info goes to
        // thirdPartyAccountLink.
        _serviceType = 3;
        idpLogin(activity, idpResult -> {
            if (idpResult.isSuccess() == false) {
                callback.onResult(idpResult);
                return;
            }
            thirdPartyAccountLink(getAcountInfo(), callback);
        });
    }

    @Override
    public void linkServiceBySnsToken(Activity activity, String snsToken, IJoypleResultCallback<Void> callback) {
        // Token-based linking, the IDP image and IDP-only login are not offered for VTC and fail
        // with -699.
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void getIDPImageURL(Activity activity, IJoypleResultCallback<String> callback) {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void onlyIDPLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        // Reports success without contacting VTC, so this call sets no token or user id.
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void idpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        // An SDK failure is rewrapped as a fail result; on success the access token and the user
        // id, turned into a string with String.valueOf, are saved before success is reported.
        mVTCManager.login(activity, vtcResult -> {
            if (vtcResult.isSuccess() == false) {
                callback.onResult(JoypleResult.GetFailResult(vtcResult));
                return;
            }

            mVTCAccessToken = vtcResult.getContent().accessToken;
            mVTCUserId = String.valueOf(vtcResult.getContent().userId);
            callback.onResult(JoypleResult.GetSuccessResult());
        });
    }

    @Override
    protected Map<String, Object> getAcountInfo() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The map carries the login type of AuthType.VTC, the VTC user id and the access token
        // from getToken.
        params.put("login_type", getAuthType().getLoginType());
        params.put("id", mVTCUserId);
        params.put("sns_access_token", getToken());
        return params;
    }

    @Override
    protected String getToken() {
        return mVTCAccessToken;
    }

    @Override
    protected AuthType getAuthType() {
        return AuthType.VTC;
    }

    @Override
    protected void notifySessionStatus() {
         // Saves VTC as the login type using the app's main context rather than an activity.
         JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());
    }

    @Override
    protected String getEmail() {
        return "";
    }
}
