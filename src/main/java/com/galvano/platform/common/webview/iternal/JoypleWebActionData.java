/*
 * Parses one JSON message from a web page into action fields read through getters. The expected
 * shape is a top-level "deeplink" string plus a "joyple" object holding "type", "action" (an
 * eActionType name) and a "param" object with "status", "result", "error" and "webview_close". All
 * parsing happens in the constructor, and errors are only logged, so fields past the point of
 * failure keep their defaults (null, 0 or false). GetIntentData wraps the deeplink in an Intent
 * extra.
 */
package com.galvano.platform.common.webview.iternal;

import android.content.Intent;

import com.galvano.platform.common.internal.net.ServiceErrorType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleWebActionData {
	private static String TAG = JoypleUtil.GetClassTagName(JoypleWebActionData.class);
	private String mGameDeepLink;
	private String mType;
	private eActionType mActionType;

	/**
	 * Constant names must match the "action" string exactly, case included, because valueOf does
	 * the lookup.
	 */
	public enum eActionType {
		webview_close, 
		webview_loading_close, 
		webview_button,
		change_auth_type, 
		pg_complete, 
		pg_fail, 
		send_data,
		cellPhone_verify,
		paycoUser_verify,
		paycoUser_withdraw,
		paycoUser_exchage_credit
		}

	private JSONObject mParam;

	private int mStatus;
	private JSONObject mResult;
	private int mErrorCode;
	private String mErrorMsg;

	private String mRawData;

	private boolean mbCloseWebView;

	public JoypleWebActionData(String data) {
		JoypleLogger.d(TAG + data);
		mRawData = data;
		// Declared outside the try so the enum error log can show the action text that failed.
		String rawActionType = "";
		try {
			JSONObject json = new JSONObject(data);

			// optString yields an empty string rather than null when the key is absent.
			mGameDeepLink = json.optString("deeplink");
			JSONObject joyple = json.optJSONObject("joyple");
			if (joyple != null) {
				mType = joyple.optString("type");
				rawActionType = joyple.optString("action");
				// An unknown or empty action throws IllegalArgumentException, caught below, which
				// leaves mParam and every field after it unset.
				mActionType = eActionType.valueOf(rawActionType);
				mParam = joyple.optJSONObject("param");

				if (mParam != null) {
					// A missing status defaults to 0, so isSuccess reports false.
					mStatus = mParam.optInt("status", 0);
					mResult = mParam.optJSONObject("result");

					JSONObject jsonError = mParam.optJSONObject("error");
					if (jsonError != null) {
						String error_type = jsonError.optString("error_type");
						// The error type is upper-cased with Locale.US so the lookup ignores
						// device locale (for example "auth" becomes "AUTH"); the ServiceErrorType
						// found then converts error_code into the stored code.
						mErrorCode = ServiceErrorType.getServerErrorType(error_type.toUpperCase(Locale.US)).getErrorCode(jsonError.optInt("error_code"));
						mErrorMsg = jsonError.optString("description");
					}
					
					// Defaults to true when param exists but omits the key; with no param it stays
					// false.
					mbCloseWebView = mParam.optBoolean("webview_close", true);
				}
			}
		} catch (JSONException e) {
			JoypleLogger.e(TAG + "Json Parsing Error");
		} catch (IllegalArgumentException ae) {
			JoypleLogger.e(TAG + "not find JOYPLE ACTION ENUM! ("+rawActionType+")");
		}
	}

	public Intent GetIntentData() {
		Intent intent = new Intent();
		intent.putExtra("deeplink", mGameDeepLink);
		return intent;
	}

	public eActionType getActionType() {
		return mActionType;
	}

	public JSONObject getParam() {
		return mParam;
	}

	public JSONObject getResult() {
		return mResult;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}

	public boolean isSuccess() {
		// Success only when status is exactly 1; any other or missing status counts as failure.
		return mStatus == 1;
	}

	public boolean isCloseWebView() {
		return mbCloseWebView;
	}
	

}
