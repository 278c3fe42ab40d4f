package com.galvano.platform.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.galvano.platform.common.core.IJoypleResultCallback;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

import org.json.JSONObject;

/**
 * Facebook SDK 연동 기능 (로그인, 앱 이벤트, Graph API, 게이밍 서비스)
 */
public interface IFacebookHelper {
    void init(Activity activity, IJoypleResultCallback<Void> callback);

    void autoLogin(Activity activity, IJoypleResultCallback<Void> callback);

    void login(Activity activity, IJoypleResultCallback<Void> callback);

    void expires();

    String getfacebookUserID();

    String getFacebookAccessToken();

    String getFacebookEmail();

    void setIsDebugEnabled(boolean boolFlag);

    void activateApp(Activity activity, String facebookAppId);

    void logEventWithType(Activity activity, String eventName, Double valueToSum, Bundle parameters);

    void logPurchaseWithType(Activity activity, BigDecimal purchaseAmount, Currency currency, Bundle parameters);

    void addPermissions(List<String> permissions);

    void executeGraphRequest(Activity activity, String path, Bundle parameters, IJoypleResultCallback<JSONObject> callback);

    void openFriendFinderDialog(Activity activity, IJoypleResultCallback<Void> callback);

    void uploadImageToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback);

    void uploadVideoToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback);

    void onlyIDPLogin(Activity activity, IJoypleResultCallback<Void> callback);

    void getIDPImageURL(Activity activity, IJoypleResultCallback<String> callback);
}
