/*
 * Signs a user in with Google by wrapping JoypleGoogleService in a lazily created singleton,
 * always using the GOOGLE auth type. init clears the cached token and initializes the service.
 * idpLogin runs init again, logs in through the service and caches the service's ID token.
 * authorizeByType runs login, the server account check, the policy step and then joypleAuthorize,
 * and linkService links the account map built after login. getToken prefers the service's current
 * ID token and falls back to the cached field, which login or setExtraData may have written.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galvano.platform.account.net.Request;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.idp.google.EGoogeAuthType;
import com.galvano.platform.common.idp.google.JoypleGoogleService;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AuthClientGoogle extends AuthClient {

    private static class AuthClientHolder {
        public static final AuthClientGoogle instance = new AuthClientGoogle();
    }

    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientGoogle.class);

    public static AuthClientGoogle getInstance() {
        return AuthClientHolder.instance;
    }

    /**
     * This holds the fallback token, an ID token from the service or a value from setExtraData.
     * init clears it.
     */
    private String mGoogleAccessToken = "";

    @Override
    public void init(Activity activity, final IJoypleResultCallback<AuthClient> cb) {
        // Clearing first means each idpLogin, which calls init, starts without a token from an
        // earlier session.
        mGoogleAccessToken = "";
        JoypleGoogleService.getInstance().init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                // A null cb is allowed here and simply skipped. The result is delivered directly
                // from the service callback, without switching threads.
                if (cb != null) {
                    JoypleResult<AuthClient> r = new JoypleResult.Builder<AuthClient>()
                            .status(result.isSuccess() ? 1 : 0)
                            .content(getInstance())
                            .error(result.getErrorCode(), result.getErrorMessage())
                            .build();

                    cb.onResult(r);
                }

            }
        });
    }

    @Override
    public void setExtraData(Bundle extraData)
    {
        // extraData must be non-null. A missing key stores the empty string.
        mGoogleAccessToken = extraData.getString("sns_access_token", "");
    }
    
    /**
     * Authorize using service type(facebook, google etc)
     * 
     * @param serviceType
     * @param activity
     * @param callback
     */
    @Override
    public void authorizeByType(final Activity activity, final int serviceType, final IJoypleResultCallback<Void> callback) {

        JoypleLogger.d(TAG + "thidPartyLogin(Google)!! ");
        // Unlike Facebook there is no shortcut for any service type, so every call goes through
        // Google login.
        _serviceType = serviceType;

        idpLogin(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {

                if(!result.isSuccess()){
                    // A login failure is returned unchanged, without expiring the session.
                    callback.onResult(result);        
                    return;
                }
                
                checkAccount(Request.RequestType.COMMON,
                        getAcountInfo(),
                        new IJoypleResultCallback<JSONObject>() {
                            @Override
                            public void onResult(JoypleResult<JSONObject> result) {
                                if(!result.isSuccess()){
                                    handleError(result, callback);
                                    return;
                                }
                                
                                    JSONObject content = result.getContent();
                                    // The agreement flag is true only when "policy" is 1. A
                                    // missing field reads as 0.
                                    JoypleSharedPreferenceManager.setAgreementStatus(activity, content.optInt("policy")==1);
                                    if(JoypleGameInfoManager.GetInstance().isIgnoreEula()){
                                        joypleAuthorize(activity, callback);
                                    }else{
                                        JoyplePolicyManager.GetInstance().showSelectPolicyUI(activity, new IJoypleResultCallback<List<JoyplePolicyInfo>>() {
                                            @Override
                                            public void onResult(JoypleResult<List<JoyplePolicyInfo>> result) {
                                                    if(result.isSuccess()){
                                                        joypleAuthorize(activity, callback);
                                                    }else{
                                                        doExpiresSession();
                                                        // Declining or failing the policy screen expires the
                                                        // session and reports -521 with the screen's
                                                        // message.
                                                        callback.onResult(JoypleResult.GetFailResult(-521, result.getErrorMessage()));
                                                    }
                                            }
                                        });
                                    }
                                
                            }
                        });
               
            }
        });
        
      
    }

    @Override
    public void linkService(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Service type 3 is set before login, matching the other clients' linking paths.
        _serviceType = 3;

        idpLogin(activity, new IJoypleResultCallback<Void>() {

            @Override
            public void onResult(JoypleResult<Void> result) {

                if (!result.isSuccess()) {
                    callback.onResult(result);
                    return;
                }

                // The account map is built only after a successful login so that the id and token
                // are present.
                thirdPartyAccountLink(activity, getAcountInfo(), new IJoypleResultCallback<Void>() {
                            @Override
                            public void onResult(JoypleResult<Void> result) {
                                callback.onResult(result);
                            }
                        });
            }
        });
    }

    @Override
    public void linkServiceBySnsToken(Activity activity, String snsAccessToken,
            IJoypleResultCallback<Void> callback) {
        // Linking by a supplied token fails at once with -500 and changes no state.
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported API"));
    }

    @Override
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        // Auto login is delegated to the service with the GOOGLE type, and its result reaches
        // callback unchanged.
        JoypleGoogleService.getInstance().googleAutoLogin(activity, EGoogeAuthType.GOOGLE, callback);

    }
    
    @Override
    public void idpLogin(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Re-running init clears the cached token and re-initializes the service before the
        // interactive login.
        init(activity, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> result) {

                if(!result.isSuccess()){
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

                                // The cached value is the service's ID token, read only after a
                                // successful login.
                                mGoogleAccessToken = JoypleGoogleService.getInstance().getIdToken(EGoogeAuthType.GOOGLE);
                                callback.onResult(JoypleResult.GetSuccessResult());
                            }
                        });

            }
        });
       

    }

    @Override
    protected Map<String, Object> getAcountInfo() {
        Map<String, Object> acountInfo = new HashMap<>();
        acountInfo.put("login_type", getAuthType().getLoginType());
        // The user id comes from the service at call time, so the map is meaningful only after a
        // login.
        acountInfo.put("id", JoypleGoogleService.getInstance().getUserId(EGoogeAuthType.GOOGLE));
        acountInfo.put("sns_access_token", getToken());
        return acountInfo;
    }

    @Override
    protected AuthType getAuthType() {
        return AuthType.GOOGLE;
    }
    
    @Override
    protected void notifySessionStatus()
    {
        final Context mainContext = JoypleGameInfoManager.GetInstance().getMainContext();
        JoypleSharedPreferenceManager.setLoginType(mainContext, getAuthType());
    }

    @Override
    public void authExpires() {

        JoypleLogger.d(TAG + "authExpires()");
        // Expiry is handed to the Google service.
        JoypleGoogleService.getInstance().expires();

    }

    @Override
    public String getToken() {

        // The service's live ID token wins. If it is empty, for example after expires, the cached
        // field is returned instead.
        String gToken = JoypleGoogleService.getInstance().getIdToken(EGoogeAuthType.GOOGLE);
        return ObjectUtils.isEmpty(gToken) ? mGoogleAccessToken : gToken;
    }

  

    @Override
    protected String getEmail() {
        // Email and password are not used for Google, so both return empty strings.
        return "";
    }

    @Override
    protected String getPwd() {
        return "";
    }

}
