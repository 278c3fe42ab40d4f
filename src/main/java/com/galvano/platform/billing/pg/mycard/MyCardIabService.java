/*
 * Adapts the MyCard payment SDK to the platform billing interface. Only buyItem does real work;
 * the lifecycle, item details, inventory and history calls answer success at once with empty or
 * null data, and external payment always fails. buyItem stores the callback, request item and auth
 * code in fields, then opens a proxy activity that starts the MyCard pay screen. The proxy
 * forwards that screen's result to handleActivityResult, which reads the same fields to report a
 * purchase or a failure. A second buyItem before the first result arrives replaces that stored
 * state.
 */
package com.galvano.platform.billing.pg.mycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.request.RequestItemMyCard;
import com.galvano.platform.billing.model.purchase.PurchaseMyCard;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardIabService implements IIabService {
	
	/**
	 * Set only in the constructor and passed to the SDK each time a payment starts.
	 */
	private boolean mbIsSandBoxMode = false;
	
	private IJoypleResultCallback<APurchase> mPurchaseCallback;
	private ARequestItem mRequestItem;
	/**
	 * Read from the payload's "auth_code" in buyItem. It is used to start the pay screen and goes
	 * into the PurchaseMyCard on success. A null payload leaves the value from the previous call
	 * in place.
	 */
	private String mMyCardAuthCode;
	
	private static final String TAG = JoypleUtil.GetClassTagName(MyCardIabService.class);
	private static final int REQUEST_CODE_MYCARD_PAYMENT = 9999;

	public MyCardIabService(JSONObject joyStoreInitObj)
	{
		// a development web url means the MyCard sandbox is used
		final String myCardDevUrl = "dev-mycard";
		final String weburl = joyStoreInitObj.optString("weburl");
		// optString gives an empty string for a missing key, so a config without "weburl" leaves
		// sandbox mode off.
		if(weburl.contains(myCardDevUrl))
		{
			mbIsSandBoxMode = true;
		}
	}
	
	@Override
	public void startIabService(IJoypleResultCallback<Void> result) {
		// NO USE
		result.onResult(JoypleResult.GetSuccessResult());
	}

	@Override
	public void stopIabService() {
	}

	@Override
	public boolean isIabServiceInitialized() {
		return true;
	}

	@Override
	public ARequestItem createRequestItem(String userKey, String itemType, String productId, int quantity, String itemName, String developerPayload) {
		// The quantity argument is not passed on; a fixed 0 takes its place in the request item.
		return new RequestItemMyCard(userKey, itemType, productId, itemName, 0, developerPayload);
	}

	@Override
	public void requestItemDetails(boolean refresh, List<String> productList,
			IJoypleResultCallback<List<AItemInfo>> result) {
		result.onResult(JoypleResult.GetSuccessResult(new ArrayList<AItemInfo>()));
	}

	@Override
	public void requestPurchase(IJoypleResultCallback<IabInventory> inventory) 
	{
		// Member 객체 만드는데 필요한 정보가 없다. S2S 통신을 하지 않음으로 정보가 있을 수 없음.
		// 무조건 성공으로 넘어감.
		inventory.onResult(JoypleResult.GetSuccessResult(null));
	}

	@Override
	public void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> result) {
		// Member 객체 만드는데 필요한 정보가 없다. S2S 통신을 하지 않음으로 정보가 있을 수 없음.
		// 무조건 성공으로 넘어감.
		result.onResult(JoypleResult.GetSuccessResult(null));
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		JoypleLogger.d(TAG + "MY CARD --- handleActivityResult!!!");

		// Results with any other request code are left for other handlers, signalled by returning
		// false.
		if (requestCode != REQUEST_CODE_MYCARD_PAYMENT)
			return false;

		if (Activity.RESULT_OK == resultCode)
		{
			try
			{
				final String originalStr = data.getStringExtra(Config.PaySDK_Result);
				final JSONObject responseJsonObj = new JSONObject(originalStr);
				
				JoypleLogger.d(TAG + "myCard originalStr : " + originalStr );
				
				final String retCode = responseJsonObj.optString("returnCode");
				final String payResult = responseJsonObj.optString("payResult");
					
				// A payment counts as paid only when returnCode is "1" and payResult is "3". For
				// example, returnCode "1" with payResult "0" goes to the failure branch with code
				// 6 and the SDK's returnMsg.
				if("1".equals(retCode) && "3".equals(payResult))
				{//결제 성공 경우
					// CREATE PURCHASE
					final PurchaseMyCard purchase = new PurchaseMyCard(mRequestItem, mMyCardAuthCode, originalStr);

					
					mPurchaseCallback.onResult(JoypleResult.GetSuccessResult(purchase));	
					
				}
				else
				{
					mPurchaseCallback.onResult(JoypleResult.GetFailResult(6, responseJsonObj.optString("returnMsg")));
				}
			} 
			catch (JSONException e) 
			{
				// A result string that is not valid JSON is reported as failure code 4.
				e.printStackTrace();
				mPurchaseCallback.onResult(JoypleResult.GetFailResult(4, "Json parsing Error"));
			}
		} 
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			mPurchaseCallback.onResult(JoypleResult.GetFailResult(1, "User Canceld"));
		}

		JoypleLogger.d("mycardsdksample onActivityResult","End");
		return true;
		
	}

	@Override
	public void buyItem(Activity activity, ARequestItem requestItem, JSONObject payload, IJoypleResultCallback<APurchase> result) {
		mPurchaseCallback = result;
		mRequestItem = requestItem;
		
		if(payload != null)
			mMyCardAuthCode = payload.optString("auth_code");

		// MyCard 결제 화면의 결과는 프록시 Activity 로 받는다.
		JoypleProxyActivity.RunJoypleActivity(activity, new JoypleProxyActivity.JoypleActivityListener() {
			@Override
			public void onCreate(Activity proxyActivity, Bundle savedInstanceState) {
				// The SDK is built on the proxy activity, so the pay screen's result comes back to
				// this listener's onActivityResult.
				MyCardSDK sdk = new MyCardSDK(proxyActivity);
				sdk.StartPayActivityForResult(mbIsSandBoxMode, mMyCardAuthCode);
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				handleActivityResult(requestCode, resultCode, data);
			}

			@Override
			public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			}
		});
	}

	@Override
	public void buyItemWithExternalPayment(String productCode, String payload, String pgCode,
			IJoypleResultCallback<APurchase> result) {
		// External payment is not offered here, so every call fails with code -699.
		result.onResult(JoypleResult.GetFailResult(-699, "Not Supported AP"));
	}

	@Override
	public void consume(APurchase purchase, IJoypleResultCallback<Void> result) {
	}

}
