package com.galvano.platform.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.galvano.platform.common.core.IJoypleResultCallback;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

import org.json.JSONObject;

public interface IFacebookHelper {
	
	/**
	 * Joyple Facebook Configuration
	 * @param activity
	 * @param callbackHandler
	 */
	void init(Activity activity, IJoypleResultCallback<Void> callbackHandler);
	
	/**
	 * Facebook Log In
	 * @param activity
	 * @param callbackHandler
	 */
	void login(Activity activity, IJoypleResultCallback<Void> callbackHandler);

	/**
	 * Facebook Auto Login
	 * @param activity
	 * @param callbackHandler
	 */
	void autoLogin(Activity activity, IJoypleResultCallback<Void> callbackHandler);

	/**
	 * Facebook Log Out
	 */
	void expires();

	/////////////////////////////////////////////
	// Get Function
	////////////////////////////////////////////
	
	/**
	 * Get facebookUserID
	 * @return facebookUserID
	 */
	String getfacebookUserID();
	
	/**
	 * Get facebookAccessToken
	 * @return facebookAccessToken
	 */
	String getFacebookAccessToken();
	
	/**
	 * Get facebookEmail
	 * @return facebookEmail
	 */
	String getFacebookEmail();
	

	/////////////////////////////////////////////
	// Facebook SDK Log
	////////////////////////////////////////////
	
	/**
	 * when you want to log.
	 * @param loggingBehavior
	 */
	void setIsDebugEnabled(boolean loggingBehavior);
	
	/////////////////////////////////////////////
	// Facebook Insights Methods
	////////////////////////////////////////////
	
	/**
	 * Tracking Joyple App Install
	 * @param activity
	 * @param appTrackCode
	 */
	void activateApp(Activity activity, String appTrackCode);
	
	/**
	 * Tracking Joyple App Event Log
	 * @param eventName
	 * @param valueToSum
	 * @param parameters
	 */
	void logEventWithType(Activity activity, String eventName, Double valueToSum, Bundle parameters);
	
	/**
	 * Tracking Joyple App Event Purchase Log
	 * @param purchaseAmount
	 * @param currency
	 * @param parameters
	 */
	void logPurchaseWithType(Activity activity, BigDecimal purchaseAmount, Currency currency, Bundle parameters);

	void addPermissions(List<String> permissions);

	void executeGraphRequest(Activity activity, String path, Bundle parameters, IJoypleResultCallback<JSONObject> callback);

	void openFriendFinderDialog(Activity activity, IJoypleResultCallback<Void> callback);

	void uploadImageToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback);

	void uploadVideoToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback);

	void onlyIDPLogin(Activity activity, IJoypleResultCallback<Void> callback);

	void getIDPImageURL(Activity activity, IJoypleResultCallback<String> callback);

}
