/*
 * Lazily loads an optional Facebook helper by class name and forwards login, session and
 * event-logging calls to it. One shared instance holds the helper, and a non-null helper means
 * init succeeded or is still under way. login and autoLogin run init first and reach the helper
 * only once it reports success. Every other call does nothing, or returns an empty string, until a
 * helper is held.
 */
package com.galvano.platform.common.idp.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.common.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.math.BigDecimal;
import java.util.Currency;

public class JoypleFacebookService {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleFacebookService.class);
    /**
     * Looked up by name at runtime, so the class need not be present when this module compiles; if
     * it is absent, init reports failure.
     */
    private static final String FACEBOOK_HELPER_PATH = "com.galvano.platform.idp.facebook.FacebookImpl";

    /**
     * Holder class: the instance is built when getInstance first touches it, and JVM class
     * initialization runs that only once.
     */
    private static final class JoypleFacebookHolder {
        public static final JoypleFacebookService instance = new JoypleFacebookService();
    }

    public static JoypleFacebookService getInstance() {
        return JoypleFacebookHolder.instance;
    }

    /**
     * Null until init loads a helper, and reset to null when loading or the helper's own init
     * fails, so the null check in checkFacebookInit serves as the initialized flag.
     */
    private IFacebookHelper _facebookHelper;

    private JoypleFacebookService() {
    }

    public void init(Activity activity, final JoypleResultCallback<Void> callback){
        // A helper is already held, so success is reported at once, on the calling thread, without
        // initializing again.
        if( checkFacebookInit() == true ){
            callback.onResult(JoypleResult.getSuccessResult());
            return;
        }
        try {
            // The field is set before the helper's init reports back, so calls made in that window
            // already reach the helper.
            _facebookHelper = getFacebookHelper();
            _facebookHelper.init(activity, new JoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    if( result.isSuccess() == false ) {
                        // Dropping the helper makes the next init load and initialize a fresh one
                        // instead of returning success straight away.
                        _facebookHelper = null;
                        callback.onResult(result);
                    } else {
                        callback.onResult(JoypleResult.getSuccessResult());
                    }
                }
            });
        } catch(Exception e) {
            // Reached when the class lookup, the constructor call or a synchronous throw from
            // helper init fails; the caller gets a failure result with this fixed code.
            _facebookHelper = null;
            JoypleLogger.d(TAG + "Not Found JoypleFacebook.jar!");
            callback.onResult(JoypleResult.getFailResult(-515, "Not Found JoypleFacebook.jar!"));
        }
    }

    public void autoLogin(final Activity activity, final JoypleResultCallback<Void> callback){
        init(activity, new JoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if( result.isSuccess() == false ) {
                    callback.onResult(result);
                } else {
                    // Only reached after init succeeded, so the helper is non-null here; the
                    // caller's callback goes straight to the helper.
                    _facebookHelper.autoLogin(activity, callback);
                }
            }
        });
    }

    public void login(final Activity activity, final JoypleResultCallback<Void> callback){
        init(activity, new JoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if( result.isSuccess() == false ) {
                    callback.onResult(result);
                } else {
                    _facebookHelper.login(activity, callback);
                }
            }
        });
    }

    public void expires(){
        if( checkFacebookInit() == false ) {
            return;
        }
        _facebookHelper.expires();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        if( checkFacebookInit() == false ) {
            return;
        }
        _facebookHelper.onActivityResult(activity, requestCode, resultCode, data);
    }

    public String getfacebookUserID(){
        // Returns an empty string, not null, when no helper is held.
        return checkFacebookInit() ? _facebookHelper.getfacebookUserID() : "";
    }

    public String getFacebookAccessToken(){
        return checkFacebookInit() ? _facebookHelper.getFacebookAccessToken() : "";
    }

    public String getFacebookEmail() {
        return checkFacebookInit() ? _facebookHelper.getFacebookEmail() : "";
    }

    public void setIsDebugEnabled(boolean isDebug) {
        if(checkFacebookInit()) {
            _facebookHelper.setIsDebugEnabled(isDebug);
        }
    }

    public void activateApp(final Activity activity, final String ApplicationID) {
        if( checkFacebookInit() == false ) {
            return;
        }
        _facebookHelper.activateApp(activity, ApplicationID);
    }

    /**
     * The public overloads all funnel into the private boxed form, and a missing value or
     * parameter set is passed on as null.
     */
    public void logEventWithType(Activity activity, String eventName) {
        logEventWithType(activity, eventName, (Double)null, (Bundle)null);
    }

    public void logEventWithType(Activity activity, String eventName, double valueToSum) {
        logEventWithType(activity, eventName, Double.valueOf(valueToSum), (Bundle)null);
    }

    public void logEventWithType(Activity activity, String eventName, Bundle parameters) {
        logEventWithType(activity, eventName, (Double)null, parameters);
    }

    public void logEventWithType(Activity activity, String eventName, double valueToSum, Bundle parameters) {
        logEventWithType(activity, eventName, Double.valueOf(valueToSum), parameters);
    }

    private void logEventWithType(final Activity activity, final String eventName, final Double valueToSum, final Bundle parameters) {
        if( checkFacebookInit() == false ) {
            return;
        }
        _facebookHelper.logEventWithType(activity, eventName, valueToSum, parameters);
    }

    public void logPurchaseWithType(final Activity activity, final BigDecimal purchaseAmount, final Currency currency) {
        logPurchaseWithType(activity, purchaseAmount, currency, (Bundle)null);
    }

    public void logPurchaseWithType(final Activity activity, final BigDecimal purchaseAmount, final Currency currency, final Bundle parameters) {
        if( checkFacebookInit() == false ) {
            return;
        }
        _facebookHelper.logPurchaseWithType(activity, purchaseAmount, currency, parameters);
    }


    private boolean checkFacebookInit() {
        return _facebookHelper != null;
    }
    // The Facebook module is optional and is loaded by reflection.
    private IFacebookHelper getFacebookHelper() throws Exception {
        // Unchecked cast: if the named class does not implement the interface, the
        // ClassCastException appears once the instance is returned, and init catches it like any
        // other load failure.
        Class<IFacebookHelper> facebookImpl = (Class<IFacebookHelper>) Class.forName(FACEBOOK_HELPER_PATH);
        // Needs a public no-argument constructor; without one, NoSuchMethodException is thrown and
        // caught in init.
        return facebookImpl.getConstructor().newInstance();
    }

}
