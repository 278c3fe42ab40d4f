/*
 * Holds a user's decision on one policy: its type, whether it is required and whether it was
 * agreed. It is built either from JSON with "Y"/"N" flags, or directly from a type and a choice.
 * The JSON path keeps the raw text so getJsonData can return a fresh parse of it; the direct path
 * leaves the raw data unset.
 */
package com.galvano.platform.common.policy.model;

import com.galvano.platform.common.log.JoypleLogger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleUserPolicyInfo implements Serializable, Comparable<JoyplePolicyInfo> {

	private PolicyType mType = PolicyType.NONE;
	private boolean mRequired;
	private boolean mAgreePolicy;
	private String mRawData;

	public JoypleUserPolicyInfo(JSONObject jsonObject) {
		mRawData = jsonObject.toString();

		try {
			mType = PolicyType.valueOf(jsonObject.optString("type"));
		}catch(Exception e){
			JoypleLogger.e("Not Found Policy Enum Type : " + e.getMessage());
		}

		mRequired = jsonObject.optString("required").toUpperCase().equals("Y");
		// Unlike JoyplePolicyInfo, agreement is read here as a "Y"/"N" string, ignoring case.
		mAgreePolicy = jsonObject.optString("agreed").toUpperCase().equals("Y");
	}

	public JoypleUserPolicyInfo(PolicyType type, boolean isAccept) {

		mType = type;
		mAgreePolicy = isAccept;
		mRequired = false;

		// Without JSON, the type decides whether the policy is required: only PRIVACY, SERVICE and
		// SERVICE_AD are.
		if (mType == PolicyType.PRIVACY || mType == PolicyType.SERVICE || mType == PolicyType.SERVICE_AD) {
			mRequired = true;
		}
	}

	public PolicyType getType() {
		return mType;
	}

	public boolean isRequired() {
		return mRequired;
	}

	public boolean isAgreePolicy() {
		return mAgreePolicy;
	}

	public String getRawData() {
		return mRawData;
	}

	public JSONObject getJsonData() {

		try {
			// Each call parses the stored text into a new object, so a caller that edits the
			// result does not change this instance. Text that cannot be parsed gives an empty
			// object.
			return new JSONObject(mRawData);
		} catch (JSONException e){
			return new JSONObject();
		}
	}

	public JSONObject getUpdatePolicyJsonData() {
		// Policy 업데이트용 모델.
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("type", mType);
			jsonObject.put("agreed", mAgreePolicy ? "Y" : "N");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public int compareTo(JoyplePolicyInfo _policyInfo) {

		return 0;
	}

	@Override
	public String toString() {
		return "JoypleUserPolicyInfo\n{\nmType=" + mType + "\nmRequired=" + mRequired
				+ "\nmAgreePolicy=" + mAgreePolicy + "\nmRaw=" + mRawData + "}\n";
	}
}
