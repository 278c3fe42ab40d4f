package com.galvano.platform.idp.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.JoypleResultCallback;

import java.math.BigDecimal;
import java.util.Currency;

public interface IFacebookHelper {
	
	/**
	 * Joyple Facebook Configuration
	 * @param activity
	 * @param callbackHandler
	 */
	void init(Activity activity, JoypleResultCallback<Void> callbackHandler);
	
	/**
	 * Facebook Log In
	 * @param activity
	 * @param callbackHandler
	 */
	void login(Activity activity, JoypleResultCallback<Void> callbackHandler);

	/**
	 * Facebook Auto Login
	 * @param activity
	 * @param callbackHandler
	 */
	void autoLogin(Activity activity, JoypleResultCallback<Void> callbackHandler);

	/**
	 * Facebook Log Out
	 */
	void expires();

	/**
	 * Facebook onActivityResult
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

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
	

}
