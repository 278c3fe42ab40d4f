/*
 * Static helpers for the billing layer: choosing the payment service for the configured market,
 * checking that one exists, parsing the server's payment-key list, classifying save-receipt error
 * codes, and keeping a small local map from payment key to order id in the common
 * SharedPreferences. The map is stored as one JSON array string under local_save_payinfo;
 * SaveLocalPayInfo writes it and GetLocalPayInfo reads it, both searching from the newest entry.
 * Apart from the preferences, the only shared state is oneStoreApiVersion, set when OneStore is
 * chosen.
 */
package com.galvano.platform.billing.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.pg.google.GoogleIabService;
import com.galvano.platform.billing.pg.joyple.PGJoypleIabService;
import com.galvano.platform.billing.pg.mycard.MyCardIabService;
import com.galvano.platform.billing.pg.oneStore.v7.OneStoreIabService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingUtils {
	
	private static final String TAG = "[BillingUtils] ";
	private static final String LOCAL_SAVE_PAYINFO_KEY = "local_save_payinfo";

	/** 원스토어 결제 API 버전 (영수증의 market_version) */
	public static int oneStoreApiVersion = -1;

	/**
	 * 현재 마켓의 결제 서비스를 생성한다.
	 * @param activity 결제를 진행하는 Activity
	 * @param marketInfo /pay/init 에서 받은 마켓 정보 (필요한 마켓만)
	 */
	public static JoypleResult<IIabService> CreateIabServe(Activity activity, JSONObject marketInfo) {
		// marketInfo reaches only the MyCard service; a market without a case here returns failure
		// code 9 rather than throwing.
		switch (JoypleGameInfoManager.GetInstance().getMarket()) {
			case GOOGLE:
				return JoypleResult.GetSuccessResult(new GoogleIabService(activity));

			case ONESTORE:
				// Stays -1 until a OneStore service has been created.
				oneStoreApiVersion = 7;
				return JoypleResult.GetSuccessResult(new OneStoreIabService(activity));

			case MYCARD:
				return JoypleResult.GetSuccessResult(new MyCardIabService(marketInfo));

			case PG_JOYPLE:
				return JoypleResult.GetSuccessResult(new PGJoypleIabService());

			default:
				return JoypleResult.GetFailResult(9, "Not supported market : " + JoypleGameInfoManager.GetInstance().getMarket());
		}
	}

	/**
	 * 결제 서비스가 초기화 되었는지 확인한다.
	 */
	public static JoypleResult<Void> CheckDefaultBilling(IIabService billingService) {
		// Returns code 15 for null; a non-null service passes even if it has not finished
		// starting.
		if (billingService == null) {
			return JoypleResult.GetFailResult(15, "Market initialization failed. Please call after Market initialization.");
		}
		return JoypleResult.GetSuccessResult();
	}

	/**
	 * 서버가 전달한 결제키 목록 문자열 (["key1","key2"]) 에서 결제키를 꺼낸다.
	 */
	public static List<String> GetPaymentKeys(String paymentKeysText) {
		List<String> result = new ArrayList<>();
		if (paymentKeysText == null) {
			return result;
		}

		// Every bracket, quote and whitespace character is removed, then the text is split on
		// commas and empty pieces are dropped: ["k1", "k2"] gives k1 and k2, while [] leaves one
		// empty piece that is dropped, giving an empty list. Keys containing those characters lose
		// them.
		for (String paymentKey : paymentKeysText.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
			if (paymentKey.length() > 0) {
				result.add(paymentKey);
			}
		}
		return result;
	}

	/**
	 * 영수증 저장 실패 후에도 상품을 소비해야 하는지 확인한다.
	 * -4, -5, -30 에러는 소비하지 않는다.
	 */
	public static boolean IsConsume(int errorCode) {
		// Example: -4 gives false and -3 gives true; any code outside the three listed, including
		// 0, allows consumption.
		return errorCode != -4 && errorCode != -5 && errorCode != -30;
	}

	/**
	 * 영수증 저장을 다시 요청할 에러 코드인지 확인한다.
	 */
	public static boolean IsSaveReceiptRetry(int errorCode) {
		return errorCode == JoypleIabAPI.DELAY_RECEIPT_CALLBACK;
	}

	public static void SaveLocalPayInfo(Context context, String paymentKey, String aOrderId) {
		
		// A null or empty payment key stores nothing.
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
				// Scans from the newest entry: the same key with the same order id means nothing
				// needs writing, while the same key with another order id removes that entry so
				// the new pair replaces it. The break stops at the first match, so only the newest
				// entry for the key is removed.
				for (int idx = localPayInfoArray.length() - 1; idx >= 0; -- idx) {
					JSONObject temp = localPayInfoArray.optJSONObject(idx);
					if (temp != null) {
						// getString throws when an entry lacks either field; the catch then logs
						// it and the array is saved back without the new pair.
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
			
			// Appended at the end, so it is the first entry the backward scans reach.
			localPayInfoArray.put(payInfo);
		} catch (JSONException e) {
			JoypleLogger.d(TAG + "exception: " + e);
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(LOCAL_SAVE_PAYINFO_KEY, localPayInfoArray.toString());
		// commit writes synchronously, so the pair is stored when the method returns.
		editor.commit();
		
	}
	
	public static LocalPayInfo GetLocalPayInfo(Context aContext, String aPaymentKey) {
		
		if (aPaymentKey == null || aPaymentKey.length() <= 0) return null;
		
		SharedPreferences prefs = JoypleSharedPreferenceManager.getCommonPreferences(aContext);
		
		// get local payinfo
		String localPayInfoString = prefs.getString(LOCAL_SAVE_PAYINFO_KEY, "");

		if (localPayInfoString.length() == 0 ) return null;
		
		JoypleLogger.d(TAG + "localPayInfo : " + localPayInfoString);
		
		// PayInfoString to JSONArray
		JSONArray localPayInfoArray = null;
		try {
			// The backward scan returns the newest pair for the key; if an entry reached before a
			// match lacks payment_key, or the match lacks order_id, the JSONException makes the
			// method return null.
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
		
		// No stored entry has this key.
		return null;
	}
	
}
