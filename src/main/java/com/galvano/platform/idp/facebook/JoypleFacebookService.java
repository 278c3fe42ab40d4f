/*
 * Singleton facade over a Facebook helper that is loaded by reflection at runtime, so a missing
 * implementation class becomes a failure result instead of a hard dependency. init loads and
 * initializes the helper once. login and autoLogin run init first and then delegate to the helper.
 * Every other method forwards only when a helper exists; otherwise it does nothing or returns an
 * empty string. A null _facebookHelper means "not initialized", and every failed load or init
 * resets it to null, so the next call retries.
 */
package com.galvano.platform.idp.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.JoypleResult;
import com.galvano.platform.JoypleResultCallback;

import java.math.BigDecimal;
import java.util.Currency;

public class JoypleFacebookService {

	private static final String TAG = "[JoypleFacebookService] ";
	private static final String FACEBOOK_HELPER_PATH = "com.galvano.platform.idp.facebook.FacebookImpl";

	/**
	 * Null until init loads a helper; reset to null when loading or the helper's own init fails.
	 */
	private IFacebookHelper _facebookHelper;

	public static JoypleFacebookService getInstance() {
		return JoypleFacebookHolder.instance;
	}

	/**
	 * Holder idiom: the JVM creates the instance once, on the first getInstance call.
	 */
	private static final class JoypleFacebookHolder {
		public static final JoypleFacebookService instance = new JoypleFacebookService();
	}

	private JoypleFacebookService() {
		
	}

	/**
	 * Joyple Facebook Init
	 */
	public void init(final Activity activity,
			final JoypleResultCallback<Void> callback) {

		// True as soon as the helper is assigned below, even before its own init callback has
		// reported. A second init call in that window is answered with success immediately.
		if (checkFacebookInit()) {
			callback.onResult(JoypleResult.getSuccessResult());
			return;
		}

		try {

			// Throws if the class cannot be loaded or instantiated; that case is handled by the
			// catch below.
			_facebookHelper = getFacebookHelper();
			_facebookHelper.init(activity, new JoypleResultCallback<Void>() {

				@Override
				public void onResult(JoypleResult<Void> result) {

					if (!result.isSuccess()) {
						// Clearing the field lets a later init reload and reinitialize the helper.
						_facebookHelper = null;

						callback.onResult(result);
						return;
					}

					callback.onResult(JoypleResult.getSuccessResult());
				}
			});

		} catch (Exception e) {
			// Also catches exceptions thrown synchronously by the helper's init, and reports all
			// of them with code -515.
			_facebookHelper = null;

			JoypleLogger.d(TAG + "Not Found JoypleFacebook.jar!");

			callback.onResult(JoypleResult.getFailResult(
					-515,
					"Not Found JoypleFacebook.jar!"));
		}
	}

	/**
	 * Facebook AutoLogin
	 * 
	 * @param activity
	 * @param callback
	 */
	public void autoLogin(final Activity activity,
			final JoypleResultCallback<Void> callback) {

		init(activity, new JoypleResultCallback<Void>() {

			@Override
			public void onResult(JoypleResult<Void> result) {

				if (!result.isSuccess()) {

					callback.onResult(result);
					return;
				}

				// The helper is non-null here because init reported success.
				_facebookHelper.autoLogin(activity, callback);
			}
		});

	}

	/**
	 * Facebook Login
	 * 
	 * @param activity
	 * @param callback
	 */
	public void login(final Activity activity,
			final JoypleResultCallback<Void> callback) {

		init(activity, new JoypleResultCallback<Void>() {

			@Override
			public void onResult(JoypleResult<Void> result) {

				if (!result.isSuccess()) {

					callback.onResult(result);
					return;
				}

				_facebookHelper.login(activity, callback);
			}
		});

	}

	/**
	 * Facebook Log Out
	 */
	public void expires() {

		if (checkFacebookInit()) {
			_facebookHelper.expires();
		}
	}

	/**
	 * Facebook onActivityResult
	 * 
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {

		if (checkFacebookInit()) {
			_facebookHelper
					.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	/**
	 * Get facebookUserID
	 * 
	 * @return facebookUserID
	 */
	public String getfacebookUserID() {
		// Returns "" rather than null when no helper is loaded; the two getters below do the same.
		return checkFacebookInit() ? _facebookHelper.getfacebookUserID() : "";
	}

	/**
	 * Get facebookAccessToken
	 * 
	 * @return facebookAccessToken
	 */
	public String getFacebookAccessToken() {
		return checkFacebookInit() ? _facebookHelper.getFacebookAccessToken()
				: "";
	}

	/**
	 * Get facebookEmail
	 * 
	 * @return facebookEmail
	 */
	public String getFacebookEmail() {
		return checkFacebookInit() ? _facebookHelper.getFacebookEmail() : "";
	}

	/**
	 * when you want to log.
	 * 
	 * @param loggingBehavior
	 */
	public void setIsDebugEnabled(boolean loggingBehavior) {
		if (checkFacebookInit()) {
			_facebookHelper.setIsDebugEnabled(loggingBehavior);
		}
	}

	/**
	 * Tracking Joyple App Install
	 * 
	 * @param activity
	 * @param appTrackCode
	 */
	public void activateApp(Activity activity, String appTrackCode) {
		if (checkFacebookInit()) {
			_facebookHelper.activateApp(activity, appTrackCode);
		}
	}

	/**
	 * Tracking Joyple App Event Log
	 * 
	 * @param eventName
	 * @param valueToSum
	 * @param parameters
	 */
	public void logEventWithType(Activity activity, String eventName) {
		// These public overloads convert a missing value or bundle to null, then route to the
		// private Double variant.
		logEventWithType(activity, eventName, null, null);
	}

	public void logEventWithType(Activity activity, String eventName,
			double valueToSum) {
		logEventWithType(activity, eventName, Double.valueOf(valueToSum), null);
	}

	public void logEventWithType(Activity activity, String eventName,
			Bundle parameters) {
		logEventWithType(activity, eventName, null, parameters);
	}

	public void logEventWithType(Activity activity, String eventName,
			double valueToSum, Bundle parameters) {
		logEventWithType(activity, eventName, Double.valueOf(valueToSum),
				parameters);
	}

	/**
	 * Takes a boxed Double so that null can stand for "no value to sum".
	 */
	private void logEventWithType(Activity activity, String eventName,
			Double valueToSum, Bundle parameters) {
		if (checkFacebookInit()) {
			_facebookHelper.logEventWithType(activity, eventName, valueToSum,
					parameters);
		}
	}

	/**
	 * Tracking Joyple App Event Purchase Log
	 * 
	 * @param purchaseAmount
	 * @param currency
	 * @param parameters
	 */
	public void logPurchaseWithType(Activity activity,
			BigDecimal purchaseAmount, Currency currency) {
		logPurchaseWithType(activity, purchaseAmount, currency, null);
	}

	public void logPurchaseWithType(Activity activity,
			BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
		if (checkFacebookInit()) {
			_facebookHelper.logPurchaseWithType(activity, purchaseAmount,
					currency, parameters);
		}
	}

	/////////////////////////////////////////////
	// private Method
	////////////////////////////////////////////

	/**
	 * Facebook init check
	 * 
	 * @return
	 */
	private boolean checkFacebookInit() {
		return _facebookHelper != null;
	}

	/**
	 * Get Facebook Helper
	 * 
	 * @return IFacebookHelper
	 */
	@SuppressWarnings("unchecked")
	private IFacebookHelper getFacebookHelper() throws Exception {

		Class<IFacebookHelper> facebookHelperClass = (Class<IFacebookHelper>) Class
				.forName(FACEBOOK_HELPER_PATH);
		// Requires a public no-argument constructor. ClassNotFoundException, NoSuchMethodException
		// or instantiation errors propagate to init's catch.
		return facebookHelperClass.getConstructor().newInstance();
	}

}
