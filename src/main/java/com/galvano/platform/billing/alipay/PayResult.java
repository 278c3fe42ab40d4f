/*
 * Holds one Alipay payment outcome together with the requested item and purchase listener, so the
 * main-thread Handler can answer the right caller; status 9000 counts as success.
 */
package com.galvano.platform.billing.alipay;

import com.galvano.platform.billing.IIabCallback;
import com.galvano.platform.billing.JoypleInAppItem;

import java.util.Map;

public class PayResult {
	
	private int mResultStatus;
	private String mMemo;
	private String mResult;
	private JoypleInAppItem mRequestItem;
	private IIabCallback.OnPurchaseListener mPurchaseListener;

	
	public PayResult(JoypleInAppItem aRequestItem, Map<String, String> aResult, IIabCallback.OnPurchaseListener purchaseListener) {
		// A null map leaves every field at its default, so status is 0, isSuccess is false and no
		// listener is set.
		if (aResult == null) {
			return;
		}
		
		mPurchaseListener = purchaseListener;
		mRequestItem = aRequestItem;
		// A missing or non-numeric resultStatus makes Integer.valueOf throw NumberFormatException
		// on the paying thread.
		mResultStatus = Integer.valueOf(aResult.get("resultStatus"));
		mResult = aResult.get("result");
		mMemo = aResult.get("memo");
	}

	@Override
	public String toString() {
		return "resultStatus={" + mResultStatus + "};memo={" + mMemo + "};result={" + mResult + " }";
	}
	
	public boolean isSuccess() {
		if (mResultStatus == 9000) return true;
		return false;
	}
	
	public int getResultStatus() {
		return mResultStatus;
	}
	
	public String getMemo() {
		return mMemo;
	}
	
	public String getResult() {
		return mResult;
	}
	
	public JoypleInAppItem getRequestItem() {
		return mRequestItem;
	}
	
	public IIabCallback.OnPurchaseListener getPurchaseListener() {
		return mPurchaseListener;
	}
}
