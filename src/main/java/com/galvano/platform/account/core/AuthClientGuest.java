/*
 * Implements guest login as a lazily created singleton AuthClient. authorizeByType refuses guest
 * login on Google PC and when no device id is available. It then either authorizes at once when
 * the EULA is ignored, or first checks the account, records the policy agreement from the server
 * reply and shows the policy UI before authorizing. Linking and IDP operations report -699, except
 * autoIdpLogin, which reports success. A guest has no email or token, so those getters return
 * empty strings.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.playgame.JoypleGooglePlayGameService;

import java.util.HashMap;
import java.util.Map;

final class AuthClientGuest extends AuthClient
{
    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientGuest.class);

    /**
     * Holder idiom: the instance is created when GetInstance first loads AuthClientHolder, and JVM
     * class initialization makes that creation happen once.
     */
    public static AuthClientGuest GetInstance()
    {
        return AuthClientHolder.instance;
    }

    private static final class AuthClientHolder
    {
        public static final AuthClientGuest instance = new AuthClientGuest();
    }

    /**
     * No setup is needed. The callback, if one is given, receives the singleton directly.
     */
    @Override
    public void init(Activity activity, IJoypleResultCallback<AuthClient> callback)
    {
        if (callback != null)
        {
            callback.onResult(JoypleResult.GetSuccessResult(GetInstance()));
        }
    }

    /**
     * Guest login takes no extra data, so the bundle is ignored.
     */
    @Override
    public void setExtraData(Bundle extra)
    {
    }

    @Override
    public void authorizeByType(Activity activity, int usedAuthType, IJoypleResultCallback<Void> callback)
    {
        // The checks run in order: Google PC first (-539), then a missing device id (-511).
        // Authorization starts only when both pass.
        if (JoypleGooglePlayGameService.GetInstance().isGooglePC(activity))
        {
            callback.onResult(JoypleResult.GetFailResult(-539, "There is no guest login on Google PC!"));
        }
        else if (TextUtils.isEmpty(DeviceUtilsManager.GetInstance().getJoypleDeviceId()))
        {
            callback.onResult(JoypleResult.GetFailResult(-511, "Unable to get device unique id. (Guest login requires device unique id."));
        }
        else
        {
            // When the EULA is ignored, both the account check and the policy UI are skipped.
            if (JoypleGameInfoManager.GetInstance().isIgnoreEula())
            {
                joypleAuthorize(activity, callback);
            }
            else
            {
                // getAcountInfo supplies only the GUEST login_type, and the check is sent with the
                // COMMON request type.
                checkAccount(HttpRequestType.COMMON, getAcountInfo(), result -> {
                    if (!result.isSuccess())
                    {
                        handleError(result, callback);
                    }
                    else
                    {
                        //가입여부에 따른 정책 관련 처리
                        JoypleSharedPreferenceManager.setAgreementStatus(activity, result.getContent().optInt("policy") == 1);
                        // The agreement flag saved just above is true only when "policy" is 1; a
                        // missing key reads as 0 and saves false. The policy UI is shown after
                        // that flag is stored.
                        JoyplePolicyManager.GetInstance().showPolicyUI(activity, result1 -> {
                            if (!result1.isSuccess())
                            {
                                // A failed policy step expires the session and reports -521 with
                                // the UI's message, and the return keeps joypleAuthorize from
                                // running.
                                doExpiresSession();
                                callback.onResult(JoypleResult.GetFailResult(-521, result1.getErrorMessage()));
                                return;
                            }
                            joypleAuthorize(activity, callback);
                        });
                    }
                });
            }
        }
    }

    @Override
    public void linkService(Activity activity, IJoypleResultCallback<Void> callback)
    {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void linkServiceBySnsToken(Activity activity, String token, IJoypleResultCallback<Void> callback)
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

    /**
     * Unlike the other IDP methods, reports success without doing any work.
     */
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
     * The map holds only login_type, taken from getAuthType, so it always matches GUEST.
     */
    @Override
    protected Map<String, Object> getAcountInfo()
    {
        Map<String, Object> params = new HashMap<>();
        params.put("login_type", getAuthType().getLoginType());
        return params;
    }

    @Override
    protected AuthType getAuthType()
    {
        return AuthType.GUEST;
    }

    /**
     * Saves GUEST as the login type through the main context from JoypleGameInfoManager, so no
     * activity is needed.
     */
    @Override
    protected void notifySessionStatus()
    {
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());
    }

    @Override
    protected String getEmail()
    {
        return "";
    }

    @Override
    protected String getToken()
    {
        return "";
    }
}
