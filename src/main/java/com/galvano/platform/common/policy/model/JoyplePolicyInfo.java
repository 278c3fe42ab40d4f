/*
 * Parses one policy entry from a server JSON object and serves it back in three forms: display
 * text with a highlighted required prefix, a full JSON copy, and a small type-plus-agreement
 * update object. The agreement flag is the only field a setter changes, and it is set as the user
 * ticks boxes. Instances sort by their "ordering" value. getJsonData writes "required" and
 * "agreed" as "Y"/"N", which is the form JoypleUserPolicyInfo reads back.
 */
package com.galvano.platform.common.policy.model;

import android.text.Html;
import android.text.TextUtils;

import com.galvano.platform.common.log.JoypleLogger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JoyplePolicyInfo implements Serializable, Comparable<JoyplePolicyInfo> {

	private static final long serialVersionUID = 1L;

	private int mOrder;
	private PolicyType mType = PolicyType.NONE;
	private boolean mRequired;
	private String mUrl;
	private String mComment;
	private String mRawData;
	private boolean mAgreePolicy;
	private String mCompany;

	public JoyplePolicyInfo(JSONObject jsonObject) {

		mRawData = jsonObject.toString();
		mOrder = jsonObject.optInt("ordering");

		try {
			// A missing or unknown "type" makes valueOf throw, because optString gives "" for a
			// missing key. The error is logged and mType stays NONE.
			mType = PolicyType.valueOf(jsonObject.optString("type"));
		} catch (Exception e) {
			JoypleLogger.e("Not Found Policy Enum Type : " + e.getMessage());
		}

		// The check ignores case, so "Y" or "y" marks the policy required. Any other value, or no
		// value, gives false.
		mRequired = jsonObject.optString("required").toUpperCase().equals("Y");
		mUrl = jsonObject.optString("url");
		mComment = jsonObject.optString("comment");
		mCompany = jsonObject.optString("company");
		mAgreePolicy = jsonObject.optBoolean("agreed");

	}

	public int getOrder() {
		return mOrder;
	}

	public PolicyType getType() {
		return mType;
	}

	public boolean isRequired() {
		return mRequired;
	}

	public void setIsAgreePolicy(boolean agreePolicy) {
		mAgreePolicy = agreePolicy;
	}

	public boolean isAgreePolicy() {
		return mAgreePolicy;
	}

	public String getUrl() {
		return TextUtils.isEmpty(mUrl) ? "" : mUrl;
	}

	public String getComment() {
		return TextUtils.isEmpty(mComment) ? "" : mComment;
	}

	public String getCompany() {
		return TextUtils.isEmpty(mCompany) ? "" : mCompany;
	}

	public String getRawData() {
		return TextUtils.isEmpty(mRawData) ? "" : mRawData;
	}

	public CharSequence getHtmlComment(){
		// 필수 항목은 맨 앞 괄호 부분을 강조 색상으로 표시
		if(isRequired() == false) return mComment;

		int sIndex = mComment.indexOf("(");
		int eIndex = mComment.indexOf(")");

		// Only a parenthesised prefix with at least one character inside is highlighted. For
		// example, "(Required) Terms\nText" gives sIndex 0 and eIndex 9, so "(Required)" is
		// colored and the newline in the rest becomes <br>. A comment that does not start with "("
		// is returned unchanged.
		if(sIndex == 0 && eIndex >= 2) {
			return Html.fromHtml(String.format("<font color=\"#ff9600\">%s</font>%s",
					mComment.substring(sIndex, eIndex+1),
					mComment.substring(eIndex + 1).replaceAll("\n", "<br>")));
		} else {
			return mComment;
		}
	}

	public JSONObject getJsonData() {

		try {

			JSONObject object = new JSONObject();

			object.put("ordering", mOrder);
			object.put("type", mType.toString());
			object.put("required", (mRequired ? "Y" : "N"));
			object.put("url", mUrl);
			object.put("comment", mComment);
			object.put("company", mCompany);
			// Agreement is written as "Y"/"N", not as a boolean, to match the optString check in
			// JoypleUserPolicyInfo.
			object.put("agreed", ((mAgreePolicy == false) ? "N" : "Y"));

			return object;
		} catch (JSONException e) {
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

		// Sorts ascending by order value. Equal orders compare as 0, so a stable sort keeps them
		// in their input order.
		if (this.mOrder < _policyInfo.getOrder()) {
			return -1;
		} else if (this.getOrder() > _policyInfo.getOrder()) {
			return 1;
		} else {
			return 0;
		}

	}

	@Override
	public String toString() {
		return "JoyplePolicyInfo\n{\nmOrder=" + mOrder + "\nmType=" + mType + "\nmRequired="
				+ mRequired + "\nmUrl=" + mUrl + "\nmComment=" + mComment + "\nmRaw=" + mRawData + "}\n";
	}
}
