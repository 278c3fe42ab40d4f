/*
 * Turns a JSON message from a web page into an action record. The constructor does all the
 * parsing: it reads an optional "deeplink", then from the "joyple" object it reads a type, an
 * action name matched to eActionType, and a "param" object that holds status, result, error and a
 * close flag. The getters only read what was parsed. If the JSON is invalid or the action name
 * matches no constant, parsing stops at that point and every later field keeps its default.
 */
package com.galvano.platform.common.webview;

import android.content.Intent;

import com.galvano.platform.common.internal.net.ServiceErrorType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class JoypleWebActionData {

	private static String TAG = JoypleUtil.GetClassTagName(JoypleWebActionData.class);
	
	private String mGameDeepLink = null;

	private String mRawData = null;
	private String mType = null;
	private eActionType mActionType = null;
	private JSONObject mParam = null;

	private int mStatus = 0;

	private JSONObject mResult = null;

	private int mErrorCode = 0;
	private String mErrorMsg = null;
	private boolean mbCloseWebView = false;

	enum eActionType {
		webview_close, webview_loading_close, webview_button, change_auth_type, pg_complete,pg_fail, cellPhone_verify, paycoUser_verify, paycoUser_withdraw, paycoUser_exchage_credit,
	}

	JoypleWebActionData(String _JsonStr) {

		JoypleLogger.d(TAG+_JsonStr);
		mRawData = _JsonStr;
		String JoyplActionStr = "";

		JSONObject result = null;

		try {
			result = new JSONObject(_JsonStr);

			mGameDeepLink = result.optString("deeplink");

			JSONObject joyple = result.optJSONObject("joyple");
			if (joyple != null) {
				mType = joyple.optString("type");

				JoyplActionStr = joyple.optString("action");
				// valueOf needs an exact, case-sensitive constant name. A missing or unknown
				// "action" throws IllegalArgumentException, which is caught below, so mActionType,
				// mParam, status, result, error and the close flag all keep their defaults.
				mActionType = eActionType.valueOf(JoyplActionStr);

				mParam = joyple.optJSONObject("param");
				if (mParam != null) {

					mStatus = mParam.optInt("status", 0);
					mResult = mParam.optJSONObject("result");

					JSONObject errObj = mParam.optJSONObject("error");
					if (errObj != null) {
						String errType = errObj.optString("error_type");

						// The error type is upper-cased with Locale.US so that matching it to a
						// ServiceErrorType does not depend on the device locale. That type then
						// turns the numeric "error_code" into the value that getErrorCode returns.
						mErrorCode = ServiceErrorType.getServerErrorType(errType.toUpperCase(Locale.US)).getErrorCode(errObj.optInt("error_code"));
						mErrorMsg = errObj.optString("description");
					}

					// Defaults to true when the key is absent, so the page has to send false to
					// keep the view open. With no "param" object the flag stays false.
					mbCloseWebView = mParam.optBoolean("webview_close", true);
				}
			}

		} catch (JSONException e) {

			JoypleLogger.e(TAG+"Json Parsing Error");
			return;

		} catch (IllegalArgumentException e) {

			JoypleLogger.e(TAG+"not find JOYPLE ACTION ENUM! (" + JoyplActionStr + ")");
			return;
		}

	}
	
	/**
	 * The extra is an empty string when "deeplink" is absent, and null when the JSON failed to
	 * parse.
	 */
	public Intent GetIntentData() {

		Intent data = new Intent();

		data.putExtra("deeplink", mGameDeepLink);

		return data;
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

	/**
	 * Only a status of exactly 1 counts as success. A missing param or status gives 0, which is a
	 * failure.
	 */
	public boolean isSuccess() {
		return mStatus == 1;
	}

	public boolean isCloseWebView() {
		return mbCloseWebView;
	}
}
