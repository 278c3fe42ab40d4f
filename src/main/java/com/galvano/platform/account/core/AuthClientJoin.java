/*
 * Implements email sign-up as a lazily created singleton AuthClient. The caller must pass the
 * email and password through setExtraData before authorizeByType. requestJoypleJoin reads them
 * from the singleton's fields and sends empty strings otherwise. authorizeByType shows the policy
 * UI unless the EULA is ignored, then posts the join request and hands the parsed JoypleToken to
 * joypleLoginComplete. Linking and IDP operations report -699, while autoIdpLogin reports success.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.os.Bundle;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandlerWithJoypleObject;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.Map;

final class AuthClientJoin extends AuthClient
{
    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientJoin.class);

    /**
     * Credentials held on the shared singleton. They keep their values from one setExtraData call
     * to the next, so a later join without new extra data reuses them.
     */
    private String mEmail = "";
    private String mPwd   = "";

    public static AuthClientJoin GetInstance()
    {
        return AuthClientJoin.AuthClientHolder.instance;
    }

    private static final class AuthClientHolder
    {
        public static final AuthClientJoin instance = new AuthClientJoin();
    }

    @Override
    public void init(Activity activity, IJoypleResultCallback<AuthClient> callback)
    {
        if (callback != null)
        {
            callback.onResult(JoypleResult.GetSuccessResult(GetInstance()));
        }
    }

    @Override
    public void setExtraData(Bundle extra)
    {
        // Bundle.getString with a default returns "" when the key is missing or mapped to null, so
        // these fields never hold null.
        mEmail = extra.getString("email", "");
        mPwd = extra.getString("pw", "");
    }

    @Override
    public void authorizeByType(Activity activity, int usedAuthType, IJoypleResultCallback<Void> callback)
    {
        // With the EULA ignored, the policy UI is skipped and the join request is sent at once.
        if (JoypleGameInfoManager.GetInstance().isIgnoreEula())
        {
            requestJoypleJoin(activity, callback);
        }
        else
        {
            JoyplePolicyManager.GetInstance().showPolicyUI(activity, result -> {
                if (!result.isSuccess())
                {
                    // A failed policy step expires the session and reports -521 with the UI's
                    // message, and the return stops the join request from being sent.
                    doExpiresSession();
                    callback.onResult(JoypleResult.GetFailResult(-521, result.getErrorMessage()));
                    return;
                }
                requestJoypleJoin(activity, callback);
            });
        }
    }

    @Override
    public void linkService(Activity activity, IJoypleResultCallback<Void> callback)
    {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void linkServiceBySnsToken(Activity activity, String snsToken, IJoypleResultCallback<Void> callback)
    {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void getIDPImageURL(Activity activity, IJoypleResultCallback<String> callback)
    {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void onlyIDPLogin(Activity activity, IJoypleResultCallback<Void> callback)
    {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback)
    {
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void idpLogin(Activity activity, IJoypleResultCallback<Void> callback)
    {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    /**
     * Posts the sign-up form under the AUTHORIZATION request type. Unlike the requests in Profile,
     * no loading progress is shown here.
     */
    private void requestJoypleJoin(Activity activity, IJoypleResultCallback<Void> callback)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("mcc", DeviceUtilsManager.GetInstance().getMcc());
        params.put("email", mEmail);
        params.put("pw", mPwd);
        params.put("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());
        // device_collect_state is always sent as 1, and market comes from the configured market's
        // code.
        params.put("device_collect_state", 1);
        params.put("market", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(false));

        // The handler parses the response into a JoypleToken. A failure goes to handleError and
        // stops there, while success passes the token to joypleLoginComplete with the same
        // callback.
        JoypleHttpCall.call(new JoypleHttpRequest.Builder(JoypleAccountAPI.JOIN_URI).method(HttpMethod.POST).requestType(HttpRequestType.AUTHORIZATION).parameters(params).build(), new ServerResponseHandlerWithJoypleObject<>(TAG + "requestJoypleJoin", result -> {
            if (!result.isSuccess())
            {
                handleError(result, callback);
                return;
            }
            joypleLoginComplete(activity, result.getContent(), callback);
        }, JoypleToken.class));
    }

    /**
     * Returns an empty map, because requestJoypleJoin builds its own parameters.
     */
    @Override
    protected Map<String, Object> getAcountInfo()
    {
        return new HashMap<>();
    }

    @Override
    protected AuthType getAuthType()
    {
        return AuthType.EMAIL;
    }

    /**
     * Saves EMAIL as the login type through the main context, so no activity is needed.
     */
    @Override
    protected void notifySessionStatus()
    {
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());
    }

    @Override
    protected String getEmail()
    {
        return mEmail;
    }

    /**
     * Returns null, not "" as the guest client does, so callers reading the token must handle
     * null.
     */
    @Override
    public String getToken()
    {
        return null;
    }
}
