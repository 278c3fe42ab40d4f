/*
 * Signs a user in with Apple through a web view and passes the result to the shared account flows
 * as a lazily created singleton. idpLogin opens the Apple login page. When the page returns data,
 * it splits that data into a token and a key, decodes the token's middle segment to read the user
 * id, and stores all three in fields. authorizeByType and linkService both run idpLogin first.
 * They then build a request map from those fields with getAcountInfo and hand it to the inherited
 * checkAccount or thirdPartyAccountLink. Because the fields are shared instance state, getToken,
 * getEmail and getAcountInfo return whatever the last successful idpLogin stored.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.webview.iternal.JoypleWebViewInfo;
import com.galvano.platform.common.webview.JoypleWebViewManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthClientApple extends AuthClient{

    /**
     * Holder idiom: the nested class is initialized on the first getInstance call, and JVM class
     * initialization creates exactly one instance even if several threads call at once.
     */
    private static class AuthClientHolder {
        public static final AuthClientApple instance = new AuthClientApple();
    }
    
    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientApple.class);
    public static AuthClientApple getInstance() {
        return AuthClientHolder.instance;
    }
    
    /**
     * These three fields start empty and are written only by idpLogin. Until a login succeeds,
     * getAcountInfo sends empty strings.
     */
    private String mAppleAccessToken = "";
    private String mAppleSnsKey = "";
    private String mAppleId = "";

    @Override
    public void init(Activity activity, IJoypleResultCallback<AuthClient> cb) {
        if(cb != null){
            cb.onResult(JoypleResult.GetSuccessResult(getInstance()));
        }
    }
   

    
    /**
     * Authorize using service type(facebook, google etc)
     * 
     * @param serviceType
     * @param activity
     * @param callback
     */
    @Override
    protected void authorizeByType(final Activity activity, final int serviceType,
            final IJoypleResultCallback<Void> callback)
    {
        // Control runs web login, then the server account check, then the agreement step, then
        // joypleAuthorize. Each stage reports failure to callback and stops there.
        idpLogin(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                
                if(!result.isSuccess()){
                    // Login failures keep their own code, for example -501 when the user closes
                    // the view or -522 when the view returns no data.
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));        
                    return;
                }
                
                final Map<String, Object> acountInfo = getAcountInfo();
                
                checkAccount(HttpRequestType.COMMON,
                        acountInfo,
                        new IJoypleResultCallback<JSONObject>() {
                            @Override
                            public void onResult(JoypleResult<JSONObject> result) {
                                    if(!result.isSuccess()){
                                        // Server-side failures of the account check are passed to
                                        // the inherited handleError, which is responsible for
                                        // answering callback.
                                        handleError(result, callback);
                                        return;
                                    }
                                
                                    JSONObject content = result.getContent();
                                    // The agreement flag is true only when the response's "policy"
                                    // field is 1. A missing field reads as 0 through optInt, so it
                                    // stores false.
                                    JoypleSharedPreferenceManager.setAgreementStatus(activity, content.optInt("policy")==1);
                                    // When the game is configured to ignore the EULA, the policy
                                    // screen is skipped and authorization starts at once.
                                    if(JoypleGameInfoManager.GetInstance().isIgnoreEula()){
                                        joypleAuthorize(activity, callback);
                                    }else{
                                        JoyplePolicyManager.GetInstance().showPolicyUI(activity, new IJoypleResultCallback<List<JoypleUserPolicyInfo>>() {
                                            @Override
                                            public void onResult(JoypleResult<List<JoypleUserPolicyInfo>> result) {
                                                if(result.isSuccess()){
                                                    joypleAuthorize(activity, callback);
                                                }else{
                                                    // If the policy screen fails or is declined, the
                                                    // session is expired and the caller gets -521 with
                                                    // the screen's message.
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
        // This sets the inherited service type to 3 before login, the same value the other clients
        // set on their linking paths.
        _serviceType = 3;
        
        idpLogin(activity, new IJoypleResultCallback<Void>() {

            @Override
            public void onResult(JoypleResult<Void> result) {

                if(!result.isSuccess()){
                    callback.onResult(result);        
                    return;
                }
                
                final Map<String, Object> acountInfo = getAcountInfo();
                // Linking uses the fields idpLogin has just filled. This base call takes no
                // activity, unlike the Facebook and Google versions.
                thirdPartyAccountLink(acountInfo, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        callback.onResult(result);
                    } 
                 });
            }
        });
        
    }
    
    @Override
    public void linkServiceBySnsToken(final Activity activity, final String snsAccessToken, final IJoypleResultCallback<Void> callback)
    {
        // Linking by a supplied token fails at once with -500 and leaves the stored token, key and
        // id untouched.
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported AP"));
    }

    @Override
    public void  autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        // There is no saved Apple session to restore, so auto login reports success without
        // contacting anything.
        callback.onResult(JoypleResult.GetSuccessResult());
    }
   
    
    @Override
    public void idpLogin(final Activity activity,
            final IJoypleResultCallback<Void> callback)
    {
        JoypleWebViewManager.GetInstance().showWebViewByAppleLogin(activity, JoypleAccountAPI.APPLE_LOGIN_URI ,  new IJoypleResultCallback<JoypleWebViewInfo>() {
            @Override
            public void onResult(JoypleResult<JoypleWebViewInfo> result) {
                JoypleWebViewInfo joypleWebViewInfo = result.getContent();
                // The web view's CLOSE_VIEW event counts as a user cancel. Any other event is
                // treated as a completed login that must carry data.
                if(joypleWebViewInfo.getEvent() == JoypleWebViewInfo.eWebViewEvent.CLOSE_VIEW) {
                    callback.onResult(JoypleResult.GetFailResult(-501, "User canceled log in."));
                } else {
                    if(TextUtils.isEmpty(joypleWebViewInfo.getData())) {
                            callback.onResult(JoypleResult.GetFailResult(-522, "LOGIN_ERROR"));
                        return;
                    }
                    // Data is "<token>:<sns key>"; the id is the "sub" entry of the token payload.
                    String appleLoginResponse[] = joypleWebViewInfo.getData().split(":");
                    mAppleAccessToken = appleLoginResponse[0];
                    mAppleSnsKey = appleLoginResponse[1];
                    
                    // The token is split on dots and its second segment is the payload, which is
                    // Base64-decoded with default flags. For example, "aaa.bbb.ccc" decodes "bbb".
                    String appleAccessTokenSplit[] = appleLoginResponse[0].split("\\.");
                    byte[] appleData = Base64.decode(appleAccessTokenSplit[1], 0);
                    String appleDataStr = new String(appleData);
                    // The decoded JSON is parsed by hand: split on commas, strip quotes and
                    // braces, then split each piece on colons, keeping the first part as the key
                    // and the second as the value. For example, {"sub":"x","aud":"y"} yields sub→x
                    // and aud→y.
                    String appleDataArray[] = appleDataStr.split(",");
                    Map<String,String> appleDataMap = new HashMap<String, String>();
                    for(int i=0 ; i < appleDataArray.length; i++) {
                        appleDataArray[i] = appleDataArray[i].replace("\"", "");
                        appleDataArray[i] = appleDataArray[i].replace("{", "");
                        appleDataArray[i] = appleDataArray[i].replace("}", "");
                        String appleDataAttr[] = appleDataArray[i].split(":");
                        appleDataMap.put(appleDataAttr[0], appleDataAttr[1]);
                    }
                    
                    // mAppleId is null if the payload has no "sub" entry.
                    mAppleId = appleDataMap.get("sub");
                    
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            }
        });
       
    }
    
    @Override
    protected Map<String, Object> getAcountInfo() {
        Map<String, Object> acountInfo = new HashMap<>();
        // The request map combines the login type of AuthType.APPLE with the id, token and key
        // stored by the last idpLogin.
        acountInfo.put("login_type", getAuthType().getLoginType());
        acountInfo.put("id", mAppleId);
        acountInfo.put("sns_access_token", getToken());
        acountInfo.put("sns_key", mAppleSnsKey);
        
        try {
            // extra_data is sent as the JSON string {"service_type":"web"}. If building it throws,
            // the error is only logged and the map is returned without extra_data.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("service_type", "web");
            acountInfo.put("extra_data", jsonObject.toString());
        } catch (JSONException e) {
            JoypleLogger.d( TAG + "JSONException = %s", e.getMessage());
        }
        
        return acountInfo;
    }

    
    @Override
    public void setExtraData(Bundle extraData)
    {
        //  NOTE. Nothing to do.
    }
   
    @Override
    protected String getToken() {
        return mAppleAccessToken;
    }
  
    @Override
    protected AuthType getAuthType() {
        return AuthType.APPLE;        
    }

    /**
     * The Apple user id is returned as the email value, so this is empty until a login succeeds.
     */
    @Override
    protected String getEmail() {
        return mAppleId;
    }

    @Override
    protected String getPwd() {
        // Apple logins have no password, so this returns null.
        return null;
    }
    
    @Override
    protected void notifySessionStatus()
    {
        // The app's main context is used rather than an activity, so the saved login type does not
        // depend on which screen is open.
        final Context mainContext = JoypleGameInfoManager.GetInstance().getMainContext();
        JoypleSharedPreferenceManager.setLoginType(mainContext, getAuthType());
    }
    

}
