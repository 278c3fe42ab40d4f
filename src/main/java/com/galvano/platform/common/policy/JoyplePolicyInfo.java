/*
 * Holds one terms-and-policy entry, built either from a server JSON object or from a type plus an
 * agreement flag. Lists of entries sort by their ordering value through compareTo. getHtmlComment
 * highlights a leading bracketed label on required entries, and getJsonData and
 * getUpdatePolicyJsonData turn an entry back into JSON.
 */
package com.galvano.platform.common.policy;

import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JoyplePolicyInfo implements Serializable, Comparable<JoyplePolicyInfo>{
	
	private static final long serialVersionUID = 1L;
	private int mOrder;
	private PolicyType mType;
	private boolean mRequired;
	private String mUrl;
	private String mComment;
	private String mCompany;
	private String mRawData;
	private boolean mAgreePolicy;

	public JoyplePolicyInfo(JSONObject data){
			
		// Keeps the full source text so getRawData can return what the server sent, including keys
		// this class does not read.
		mRawData = data.toString();
		mOrder = data.optInt("ordering");
		// Enum.valueOf throws IllegalArgumentException when the type is missing (optString gives
		// an empty string) or names no PolicyType constant, so such data aborts construction.
		mType = PolicyType.valueOf(data.optString("type"));	
		// Case-insensitive: "Y" or "y" marks the entry required; anything else, including a
		// missing key, gives false.
		mRequired = data.optString("required").toUpperCase().equals("Y");
		mUrl = data.optString("url");
		mComment = data.optString("comment");
		mCompany = data.optString("company");
		mAgreePolicy = data.optBoolean("agreed");			
	}
	
	/**
	 * Leaves order at 0 and url, comment, company and raw data null; the string getters then
	 * return empty strings.
	 */
	public JoyplePolicyInfo(PolicyType type, boolean agree) {
		this.mType = type;
		this.mAgreePolicy = agree;
		
		this.mRequired = false;
		// 필수 옵션이 적용되는 타입 목록   
		// 1. 필수 이용 약관
		// 2. 개인정보 이용 방침
		// 3. 광고성 정보 수신 서비스 약관
		if(mType == PolicyType.PRIVACY || mType == PolicyType.SERVICE || mType == PolicyType.SERVICE_AD){
			this.mRequired = true;
		}
	}
	
	public int getOrder() { return mOrder; }
	
	public PolicyType getType() { return mType; }
	
	public boolean isRequired() { return mRequired; }
	
	public void setIsAgreePolicy(boolean agree) { mAgreePolicy = agree; }
	
	public boolean isAgreePolicy(){ return mAgreePolicy; }
	
	public String getUrl() {
		if(TextUtils.isEmpty(mUrl))
			return "";
		else
			return mUrl;
	}
	public String getComment() { 
		if(TextUtils.isEmpty(mComment))
			return "";
		else
			return mComment;
	}
	public String getCompany() {
		if(TextUtils.isEmpty(mCompany))
			return "";
		else
			return mCompany;
	}
	
	public String getRawData() {
		if(TextUtils.isEmpty(mRawData))
			return "";
		else
			return mRawData;
	}
	

	/**
	 * 필수 항목이고 전달된 데이터가 '('로 시작하는 괄호 문자열을 가지면
	 * 괄호 부분의 색을 변경한 Html 문자열로 반환한다.
	 * 그게 아니면 원래 문자열을 반환합니다.
     */
	public CharSequence getHtmlComment() {
		if(isRequired() == false){
			return mComment;
		}
		
		CharSequence htmlComment;
		//제어문자열을 포함하는 문자열로 변경합니다.
		//*대한민국*
		int startingQuote = mComment.indexOf("(");
		int endingQuote = mComment.indexOf(")");
		// Highlights only when the comment starts with "(" and its first ")" is at index 2 or
		// later. For "(Required) Terms" the indices are 0 and 9, so "(Required)" is coloured and "
		// Terms" follows unchanged. "()" or a missing ")" (index -1) falls through to plain text.
		if(startingQuote != 0 ||
		   endingQuote < 2){
			htmlComment = mComment;
		}else{
			//defaultYellow
			String htmlText = "<font color=\"#ff9600\">";
			htmlText += mComment.substring(startingQuote, endingQuote +1);
			htmlText += "</font>";
			htmlText += mComment.substring(endingQuote +1);
			
			htmlComment = Html.fromHtml(htmlText);
		}
		
		return htmlComment;
	}

	public JSONObject getJsonData(){

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("ordering", mOrder);
			jsonObject.put("type", mType.toString());
			// Writes required in the same "Y"/"N" form the JSON constructor reads, so the output
			// can be passed back to that constructor.
			jsonObject.put("required", mRequired ? "Y" : "N");
			jsonObject.put("url", mUrl);
			jsonObject.put("comment", mComment);
			jsonObject.put("company", mCompany);
			jsonObject.put("agreed", mAgreePolicy);

			return jsonObject;
		}catch(JSONException e) {
			return new JSONObject();
		}
	}

	public JSONObject getUpdatePolicyJsonData() {
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("type", mType);
			// Unlike getJsonData, agreement goes out as "Y"/"N" rather than a boolean.
			jsonBody.put("agreed", mAgreePolicy ? "Y" : "N");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonBody;
	}

	/**
	 * Orders ascending by ordering value: orders 1 and 3 give -1, so the entry with 1 sorts first,
	 * and equal orders give 0.
	 */
	@Override
	public int compareTo(@NonNull JoyplePolicyInfo data){
		if(mOrder < data.getOrder())
			return -1;
		else if(getOrder() > data.getOrder())
			return 1;
		else
			return 0;
	}

	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		
		builder.append("JoyplePolicyInfo\n");
		builder.append("{\n");
		builder.append("mOrder=").append(mOrder).append("\n");
		builder.append("mType=").append(mType).append("\n");
		builder.append("mRequired=").append(mRequired).append("\n");
		builder.append("mUrl=").append(mUrl).append("\n");
		builder.append("mComment=").append(mComment).append("\n");
			
		builder.append("mRaw=").append(mRawData).append("\n");
		builder.append("mAgreePolicy=").append(mAgreePolicy);
	
		builder.append("}\n");
		
		return builder.toString();
	}
}
