package com.galvano.platform.billing.internal;

/**
 * 로컬에 저장된 구독 결제 정보 (결제키, 주문번호)
 */
public class LocalPayInfo {

	private final String mPaymentKey;
	private final String mOrderId;

	public LocalPayInfo(String paymentKey, String orderId) {
		mPaymentKey = paymentKey;
		mOrderId = orderId;
	}

	public String getOrderId() {
		return mOrderId;
	}
}
