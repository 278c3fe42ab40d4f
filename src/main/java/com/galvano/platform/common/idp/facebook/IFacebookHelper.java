/*
 * Contract that the Facebook service in this package drives: the service loads an implementation
 * by reflection, calls init first, and forwards other calls only while it holds a helper.
 */
package com.galvano.platform.common.idp.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.common.JoypleResultCallback;

import java.math.BigDecimal;
import java.util.Currency;

public interface IFacebookHelper {
    void init(Activity activity, JoypleResultCallback<Void> callback);
    void autoLogin(Activity activity, JoypleResultCallback<Void> callback);
    void login(Activity activity, JoypleResultCallback<Void> callback);
    void expires();
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    String getfacebookUserID();
    String getFacebookAccessToken();
    String getFacebookEmail();

    void setIsDebugEnabled(boolean isDebug);

    void activateApp(Activity activity, String ApplicationID);
    /**
     * valueToSum is a boxed Double because the service's overloads pass null when no value is to
     * be summed.
     */
    void logEventWithType(Activity activity, String eventName, Double valueToSum, Bundle parameters);
    void logPurchaseWithType(Activity activity, BigDecimal purchaseAmount, Currency currency, Bundle parameters);
}
