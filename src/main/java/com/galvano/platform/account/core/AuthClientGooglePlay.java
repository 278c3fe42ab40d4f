/*
 * Signs a player in through Google and gathers the tokens that the inherited authorization step
 * sends to the server. init clears both tokens and starts the Google service, and setExtraData may
 * select a stored user key. authorizeByType runs idpLogin and calls joypleAuthorize only if that
 * succeeds. idpLogin takes one of two paths. With a selected key it fetches only a server auth
 * code; without one it re-initializes, signs in as GOOGLE, keeps the ID token and then fetches the
 * code. getAcountInfo, getAuthExtraData and getToken read the fields those paths fill, so they
 * reflect the most recent login on the shared instance.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.model.PGSUserInfo;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.idp.google.EGoogeAuthType;
import com.galvano.platform.common.idp.google.JoypleGoogleService;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthClientGooglePlay extends AuthClient {
    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientGooglePlay.class);

    /**
     * Lazy holder singleton: every caller gets the same instance, so the token and key fields
     * below are shared across all logins.
     */
    public static AuthClientGooglePlay getInstance() {
        return AuthClientHolder.instance;
    }

    private static final class AuthClientHolder {
        public static final AuthClientGooglePlay instance = new AuthClientGooglePlay();
    }

    /**
     * Filled only by the no-key path of idpLogin. init resets it to empty.
     */
    private String mGoogleIdToken;
    /**
     * Set by idpLogin and requestSnsAccessToken. It is sent as sns_key and is the fallback for
     * getToken.
     */
    private String mGoogleServerAuthCode;
    /**
     * A non-empty value switches idpLogin, getAcountInfo and getAuthExtraData to the selected-user
     * path. init does not clear it; only setExtraData changes it.
     */
    private String mSelectJoypleUserKey;

    @Override
    protected AuthType getAuthType() {
        return AuthType.GOOGLE_PLAY;
    }

    @Override
    protected void notifySessionStatus() {
        // Stores AuthType.GOOGLE as the saved login type, not the GOOGLE_PLAY value returned by
        // getAuthType.
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), AuthType.GOOGLE);
    }

    @Override
    public void init(final Activity activity, final IJoypleResultCallback<AuthClient> callback) {
        // Clears tokens from any earlier login before the Google service is initialized again.
        mGoogleIdToken = "";
        mGoogleServerAuthCode = "";

        JoypleGoogleService.getInstance().init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                // With a null callback, init still initializes the Google service but reports
                // nothing.
                if (callback != null) {
                    // Status is 1 when Google init succeeded and 0 otherwise. The content is
                    // always the singleton, and the error code and message are copied through
                    // either way.
                    JoypleResult<AuthClient> ret = new JoypleResult.Builder<AuthClient>()
                            .status(result.isSuccess() ? 1 : 0)
                            .content(getInstance())
                            .error(result.getErrorCode(), result.getErrorMessage())
                            .build();
                    callback.onResult(ret);
                }
            }
        });
    }

    @Override
    public void setExtraData(Bundle extraData) {
        // A Bundle without "pgs_user_key" yields "", which counts as no selection.
        mSelectJoypleUserKey = extraData.getString("pgs_user_key", "");
    }

    @Override
    public void authorizeByType(final Activity activity, int serviceType, final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "thidPartyLogin(Google)!! ");

        this._serviceType = serviceType;

        idpLogin(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                // A failed login is passed on unchanged, so server authorization runs only after
                // the tokens are gathered.
                if (!result.isSuccess()) {
                    callback.onResult(result);
                    return;
                }

                joypleAuthorize(activity, callback);
            }
        });
    }

    @Override
    public void linkService(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Linking is unsupported here; it always fails with -699.
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void linkServiceBySnsToken(Activity activity, String snsToken, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        // Auto login uses the PLAY_GAME sign-in type, while interactive idpLogin signs in as
        // GOOGLE.
        JoypleGoogleService.getInstance().googleAutoLogin(activity, EGoogeAuthType.PLAY_GAME, callback);
    }

    @Override
    public void idpLogin(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Selected-user path: there is no new sign-in and init is not called, so mGoogleIdToken
        // keeps its earlier value. Only a fresh server auth code is fetched.
        if (!TextUtils.isEmpty(mSelectJoypleUserKey)) {
            JoypleGoogleService.getInstance().reqeustServerAuthCode(activity, new IJoypleResultCallback<String>() {
                @Override
                public void onResult(JoypleResult<String> result) {
                    if (!result.isSuccess()) {
                        callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                        return;
                    }

                    mGoogleServerAuthCode = result.getContent();
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            });
        } else {
            // Going through init first empties both tokens, so a failure below leaves no stale
            // values behind.
            init(activity, new IJoypleResultCallback<AuthClient>() {
                @Override
                public void onResult(JoypleResult<AuthClient> result) {
                    if (!result.isSuccess()) {
                        callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                        return;
                    }

                    JoypleGoogleService.getInstance().goolgeLogin(activity, EGoogeAuthType.GOOGLE, new IJoypleResultCallback<Void>() {
                        @Override
                        public void onResult(JoypleResult<Void> result) {
                            if (!result.isSuccess()) {
                                callback.onResult(result);
                                return;
                            }

                            // Read only after a successful GOOGLE sign-in, so the token matches
                            // this login.
                            mGoogleIdToken = JoypleGoogleService.getInstance().getIdToken(EGoogeAuthType.GOOGLE);
                            // Success is reported only after both the ID token and the server auth
                            // code are obtained. Each failure is mapped to a fail result carrying
                            // the same error code and message.
                            JoypleGoogleService.getInstance().reqeustServerAuthCode(activity, new IJoypleResultCallback<String>() {
                                @Override
                                public void onResult(JoypleResult<String> result) {
                                    if (!result.isSuccess()) {
                                        callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                        return;
                                    }

                                    mGoogleServerAuthCode = result.getContent();
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    @Override
    protected Map<String, Object> getAcountInfo() {
        Map<String,Object> account = new HashMap<>();

        // A fixed login_type value identifies this client in the account request.
        account.put("login_type", 41);

        // Always the server auth code, which is "" if no code has been fetched since init.
        account.put("sns_key", mGoogleServerAuthCode);

        // Example: with no key, uid is "" and sns_access_token is the ID token. With the key "k1",
        // uid is "k1" and sns_access_token is "".
        if (TextUtils.isEmpty(mSelectJoypleUserKey)) {
            account.put("uid", "");
            account.put("sns_access_token", mGoogleIdToken);
        } else {
            account.put("uid", mSelectJoypleUserKey);
            account.put("sns_access_token", "");
        }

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
    protected JSONObject getAuthExtraData() throws JSONException {
        // No extra data is sent unless a user key was selected.
        if (TextUtils.isEmpty(mSelectJoypleUserKey)) {
            return null;
        }

        JSONObject extraJson = new JSONObject();
        // If no stored info matches the key, an empty JSON object is returned instead of null.
        PGSUserInfo selected = JoypleAuthService.GetInstance().getPGSUserInfoByUserKey(mSelectJoypleUserKey);
        if (selected != null) {
            extraJson.put("collected_login_type", selected.getCollectedLoginType());
        }

        return extraJson;
    }

    @Override
    protected void requestSnsAccessToken(final Activity activity, final Map<String, Object> accountInfo, final IJoypleResultCallback<Map<String, Object>> callback) {
        // Fetches a fresh code and writes it into the caller's map, replacing the sns_access_token
        // set by getAcountInfo.
        JoypleGoogleService.getInstance().reqeustServerAuthCode(activity, new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                // On failure the map is left as it was and success is still reported, so the
                // caller continues with the earlier values.
                if (result.isSuccess()) {
                    accountInfo.put("sns_access_token", result.getContent());
                    mGoogleServerAuthCode = result.getContent();
                }
                callback.onResult(JoypleResult.GetSuccessResult(accountInfo));
            }
        });
    }

    @Override
    public void authExpires() {
        JoypleLogger.d(TAG + "authExpires()");
        JoypleGoogleService.getInstance().expires();
    }

    @Override
    public String getToken() {
        // Prefers the PLAY_GAME ID token. If that is empty, it falls back to the last server auth
        // code, which may itself be "".
        String token = JoypleGoogleService.getInstance().getIdToken(EGoogeAuthType.PLAY_GAME);
        if (ObjectUtils.isEmpty(token)) {
            token = mGoogleServerAuthCode;
        }
        return token;
    }
}
