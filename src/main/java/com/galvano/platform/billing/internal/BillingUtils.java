package com.galvano.platform.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.JoypleSharedPreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingUtils {
	
	private static final String TAG = "[BillingUtils] ";
	private static final String LOCAL_SAVE_PAYINFO_KEY = "local_save_payinfo";
	
	public static void saveLocalPayInfo(Context context, String paymentKey, String aOrderId) {
		
		if (paymentKey == null || paymentKey.length() <= 0) return;
		
		SharedPreferences prefs = JoypleSharedPreferenceManager.getCommonPreferences(context);
		
		// save local payinfo
		String localPayInfo = prefs.getString(LOCAL_SAVE_PAYINFO_KEY, "");
		JSONArray localPayInfoArray = null;
		try {
			/*
			 * 1. localPayInfo 확인
			 * 2. payment_key 값이 같은게 있으면 같은 주문인지 확인
			 * 3. 같은 주문일 경우 return
			 * 4. 다른 주문일 경우 JSONArray에서 삭제
			 * 
			 * */
			if (localPayInfo.length() == 0) {
				localPayInfoArray = new JSONArray();
			} else {
				localPayInfoArray = new JSONArray(localPayInfo);
				for (int idx = localPayInfoArray.length() - 1; idx >= 0; -- idx) {
					JSONObject temp = localPayInfoArray.optJSONObject(idx);
					if (temp != null) {
						String payment_key = temp.getString("payment_key");
						String order_id = temp.getString("order_id");
						
						if (payment_key.equals(paymentKey)) {
							// 같은 결제정보가 있다
							if (order_id.equals(aOrderId)) {
								return;		
							}
							// 주문번호가 다르면 다른 결제
							localPayInfoArray.remove(idx);
							break;
						}
					}
				}
			}
			
			JSONObject payInfo = new JSONObject();
			payInfo.put("payment_key", paymentKey);
			payInfo.put("order_id", aOrderId);
			
			localPayInfoArray.put(payInfo);
		} catch (JSONException e) {
			JoypleLogger.d(TAG + "exception: " + e);
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(LOCAL_SAVE_PAYINFO_KEY, localPayInfoArray.toString());
		editor.commit();
		
	}
	
	public static LocalPayInfo getLocalPayInfo(Context aContext, String aPaymentKey) {
		
		if (aPaymentKey == null || aPaymentKey.length() <= 0) return null;
		
		SharedPreferences prefs = JoypleSharedPreferenceManager.getCommonPreferences(aContext);
		
		// get local payinfo
		String localPayInfoString = prefs.getString(LOCAL_SAVE_PAYINFO_KEY, "");

		if (localPayInfoString.length() == 0 ) return null;
		
		JoypleLogger.d(TAG + "localPayInfo : " + localPayInfoString);
		
		// PayInfoString to JSONArray
		JSONArray localPayInfoArray = null;
		try {
			localPayInfoArray = new JSONArray(localPayInfoString);
			
			// localPayInfoArray to LocalPayInfo
			for (int idx = localPayInfoArray.length() - 1; idx >= 0; -- idx) {
				JSONObject temp = localPayInfoArray.optJSONObject(idx);
				if (temp != null) {
					String payment_key = temp.getString("payment_key");
					if (payment_key.equals(aPaymentKey)) {
						String order_id = temp.getString("order_id");
						return new LocalPayInfo(payment_key, order_id);
					}
				}
			}
			
		} catch (JSONException e) {
			return null;
		}
		
		return null;
	}
	
}
