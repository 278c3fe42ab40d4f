/*
 * Signs a user in with Facebook by wrapping JoypleFacebookImpl in a lazily created singleton. init
 * clears the cached token, initializes the SDK and reports back on the UI thread. idpLogin runs
 * init again, logs in through the SDK and caches the SDK's access token. authorizeByType either
 * goes straight to joypleAuthorize for service type 2, or runs login, the server account check,
 * the policy step and then joypleAuthorize. Linking sends either the full account map or a
 * caller-supplied token to thirdPartyAccountLink. getToken prefers the SDK's current token and
 * falls back to the cached field, which idpLogin, setExtraData or linkServiceBySnsToken may have
 * written.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.platform.account.net.Request;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.facebook.JoypleFacebookImpl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AuthClientFacebook extends AuthClient {

    private static class AuthClientHolder {
        public static final AuthClientFacebook instance = new AuthClientFacebook();
    }

    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientFacebook.class);

    public static AuthClientFacebook getInstance() {
        return AuthClientHolder.instance;
    }

    /**
     * This is the fallback token. It is cleared by init and replaced by login, setExtraData or
     * linkServiceBySnsToken.
     */
    private String mFacebookAccessToken = "";

    @Override
    public void init(final Activity activity, final IJoypleResultCallback<AuthClient> cb) {
        // Clearing the token here means every idpLogin, which calls init, starts without a token
        // from an earlier session.
        mFacebookAccessToken = "";
        JoypleFacebookImpl.GetInstance().init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(final JoypleResult<Void> result) {
                // The result is posted to the activity's UI thread, so cb runs there even if the
                // SDK answers on another thread. cb must be non-null here.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 1 or 0 mirrors the SDK's success. The error code and message are
                        // copied across even on success.
                        JoypleResult<AuthClient> r = new JoypleResult.Builder<AuthClient>()
                                .status(result.isSuccess() ? 1 : 0)
                                .content(getInstance())
                                .error(result.getErrorCode(), result.getErrorMessage())
                                .build();

                        cb.onResult(r);
                    }
                });

            }
        });
    }
    
    @Override
    public void setExtraData(Bundle extraData)
    {
        // extraData must be non-null. A missing key stores the empty string, so getToken then
        // relies on the SDK's token.
        mFacebookAccessToken = extraData.getString("sns_access_token", "");
    }
    
    /**
     * Authorize using service type(facebook, google etc)
     * 
     * @param serviceType
     * @param activity
     * @param callback
     */
    @Override
    public void authorizeByType(final Activity activity, final int serviceType,
            final IJoypleResultCallback<Void> callback) {

        JoypleLogger.d(TAG + "thidPartyLogin(Facebook)!!");
        _serviceType = serviceType;

        // Service type 2 skips both the Facebook login and the server account check and goes
        // straight to joypleAuthorize.
        if(serviceType == 2){
            joypleAuthorize(activity, callback);
            return;
        }
        
        idpLogin(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {

                if(!result.isSuccess()){
                    // A failed Facebook login also expires the session before the original failure
                    // result is returned.
                    doExpiresSession();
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
                                    // missing field counts as 0.
                                    JoypleSharedPreferenceManager.setAgreementStatus(activity, content.optInt("policy")==1);
                                    if(JoypleGameInfoManager.GetInstance().isIgnoreEula()){
                                        joypleAuthorize(activity, callback);
                                    }else{
                                        // This uses the selectable policy screen. Failure expires
                                        // the session and maps to -521.
                                        JoyplePolicyManager.GetInstance().showSelectPolicyUI(activity, new IJoypleResultCallback<List<JoyplePolicyInfo>>() {
                                            @Override
                                            public void onResult(JoypleResult<List<JoyplePolicyInfo>> result) {
                                                if(result.isSuccess()){
                                                    joypleAuthorize(activity, callback);
                                                }else{
                                                    doExpiresSession();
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
    public void linkService(final Activity activity, final IJoypleResultCallback<Void> callback){
        // Service type 3 is set before login so the inherited field reflects linking.
        _serviceType = 3;
        
        idpLogin(activity, new IJoypleResultCallback<Void>() {

            @Override
            public void onResult(JoypleResult<Void> result) {

                if(!result.isSuccess()){
                    callback.onResult(result);        
                    return;
                }
               
                // The map is built after login so that the SDK's email, user id and token are
                // current.
                thirdPartyAccountLink(activity, getAcountInfo(),  new IJoypleResultCallback<Void>() {
                            @Override
                            public void onResult(JoypleResult<Void> result) {
                                callback.onResult(result);
                            }
                        });
            }
        });
        
    }
    
    
    /**
     * Links the account using an already obtained Facebook access token.
     *
     * @param activity
     * @param snsAccessToken
     * @param callback
     */
    @Override
    public void linkServiceBySnsToken(final Activity activity, final String snsAccessToken , final IJoypleResultCallback<Void> callback)
    {
    
        // The service type is set to 3 here as well, even though no Facebook login runs on this
        // path.
        _serviceType = 3;
        
        mFacebookAccessToken = snsAccessToken;
        // The map carries only sns_access_token, with no login_type, id or email, unlike
        // getAcountInfo. The supplied token is also kept as the cached fallback.
        Map<String, Object> accountInfo = new LinkedHashMap<>();
        accountInfo.put("sns_access_token", mFacebookAccessToken);
        
        
        thirdPartyAccountLink(activity, accountInfo,  new IJoypleResultCallback<Void>() {

                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        callback.onResult(result);
                    }
                });
        
    }
    
    @Override
    public void  autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        // Auto login is delegated to the SDK, and its result reaches callback unchanged.
        JoypleFacebookImpl.GetInstance().autoLogin(activity, callback);
    }
   
    @Override
    public void idpLogin(final Activity activity,
            final IJoypleResultCallback<Void> callback) {

        // init runs on every login, which clears the cached token and re-initializes the SDK
        // before login is attempted.
        init(activity, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> result) {
                    if(!result.isSuccess()){
                        callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));        
                        return;
                    }
                    
                    JoypleFacebookImpl.GetInstance().login(activity, new IJoypleResultCallback<Void>() {
                        @Override
                        public void onResult(JoypleResult<Void> result) {
                                if(!result.isSuccess()){
                                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));        
                                    return;
                                }
                                
                                // The token is cached only after a successful SDK login, so
                                // getToken still has a value if the SDK later reports an empty
                                // one.
                                mFacebookAccessToken = JoypleFacebookImpl.GetInstance().getFacebookAccessToken();
                                callback.onResult(JoypleResult.GetSuccessResult());
                        }
                    });
             }
        });
        
        
       
    }
    

    @Override
    protected Map<String, Object> getAcountInfo() {
        // The SDK's email and user id are read at call time, so they reflect whatever the SDK
        // holds when the map is built.
        Map<String, Object> acountInfo = new HashMap<>();
        acountInfo.put("login_type", getAuthType().getLoginType());
        acountInfo.put("sns_access_token", getToken());
        acountInfo.put("email", JoypleFacebookImpl.GetInstance().getFacebookEmail());
        acountInfo.put("id", JoypleFacebookImpl.GetInstance().getfacebookUserID());
        return acountInfo;
    }

    
    @Override
    protected AuthType getAuthType() {
        return AuthType.FACEBOOK;
    }
    
    @Override
    protected void notifySessionStatus()
    {
        final Context mainContext = JoypleGameInfoManager.GetInstance().getMainContext();
        JoypleSharedPreferenceManager.setLoginType(mainContext, getAuthType());
    }
    
       @Override
    public void authExpires() {
        // Base-class expiry runs first, then the SDK's own session is expired.
        super.authExpires();
        JoypleLogger.d( TAG + "authExpires()");
        JoypleFacebookImpl.GetInstance().expires();
    }

   

    @Override
    protected String getToken() {

        // The SDK's live token wins. For example, if the SDK returns "" after expiring, the cached
        // field is used instead.
        String fToken = JoypleFacebookImpl.GetInstance().getFacebookAccessToken();
        return TextUtils.isEmpty(fToken) ? mFacebookAccessToken : fToken;
    }
    
 

    @Override
    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Activity results go to the base class first and then to the Facebook SDK's handler.
        JoypleFacebookImpl.GetInstance().onActivity(activity, requestCode, resultCode, data);
    }
    
    @Override
    protected String getEmail() {
        // Email and password are not used for Facebook, so both return empty strings.
        return "";
    }

    @Override
    protected String getPwd() {
        return "";
    }

  

}
