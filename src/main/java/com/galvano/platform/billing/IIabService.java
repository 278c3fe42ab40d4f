package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.common.core.IJoypleResultCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * Common contract over each market's billing SDK. Apart from isIabServiceInitialized,
 * createRequestItem and handleActivityResult, every operation delivers its outcome through an
 * IJoypleResultCallback instead of returning it, so callers should handle both success and failure
 * inside the callback.
 */
public interface IIabService {

	/**
	 * @brief 각 마켓별 결제 SDK를 설정한다.
	 * @param callback 결과 콜백
	 */
	void startIabService(IJoypleResultCallback<Void> callback);

	/**
	 * @brief 각 마켓별 결제 SDK 설정을 해제한다.
	 */
	void stopIabService();

	/**
	 * @brief 각 마켓별 결제 SDK의 초기화 여부를 확인한다.
	 */
	boolean isIabServiceInitialized();

	/**
	 * @brief ARequestItem 객체를 생성한다.(단일 구매시 사용)
	 * @param productId 상품 고유값
	 * @param propertyName 상품명
	 * @param item_price 상품 가격
	 * @param item_buy_count 상품 구매 개수
	 * @param item_currency 상품단위(외부 결제 등)
	 * @param item_type 인앱 상품 정보(SDK 내부에서 처리)
	 * @return 생성된 ARequestItem 객체 리턴
	 */
	ARequestItem createRequestItem(String productId, String propertyName, String item_price, int item_buy_count, String item_currency, String item_type);

	/**
	 * @brief 결제 요청시 호출하며 각 마켓별 상품 정보를 요청한다.
	 * @param dropItem 상품 고유 값(p*, c*, s*)
	 * @param skuArray 마켓별 등록된 상품리스트 (단일 구매시 사용)
	 * @param callback 결과 콜백
	 */
	void requestItemDetails(boolean dropItem, List<String> skuArray, IJoypleResultCallback<List<AItemInfo>> callback);

	/**
	 * @brief 상품 구매 내역을 조회할 때 사용한다.
	 * @param callback 결과 콜백
	 */
	void requestPurchase(IJoypleResultCallback<IabInventory> callback);

	/**
	 * @brief 각 마켓별 구매내역을 얻어오기위해 사용한다.
	 * @param callback 결과 콜백
	 */
	void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback);

	/**
	 * @brief 상품 구매시 사용한다.
	 * @param act Activity Context입니다.
	 * @param reqItem 각 마켓별 관리되는 ProductID입니다.
	 * @param json_data 결제 후 리턴 받을 JSON 결과값이다.
	 * @param callback 결과 콜백
	 */
	void buyItem(Activity act, ARequestItem reqItem, JSONObject json_data, IJoypleResultCallback<APurchase> callback);

	/**
	 * @brief 소비 상품에 대해 상품 소비를 시킨다.
	 * @param iPurchase
	 */
	void consume(APurchase iPurchase, IJoypleResultCallback<Void> callback);

	/**
	 * @brief 외부 결제 시스템을 이용해 상품을 구매한다.
	 * @param purchaseKey 외부 결제 시스템에서 사용되는 제품 정보
	 * @param receiptText 구매 원본 데이터
	 * @param userKey 유저 키
	 */
	void buyItemWithExternalPayment(String purchaseKey, String receiptText, String userKey, IJoypleResultCallback<APurchase> callback);

	/**
	 * Takes the three values an Activity receives in onActivityResult. buyItem is the only method
	 * here that is given an Activity, so this is where a purchase screen's result comes back in.
	 */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data);

}
