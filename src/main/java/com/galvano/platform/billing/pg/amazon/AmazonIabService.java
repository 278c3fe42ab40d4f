/*
 * Adapts the Amazon in-app purchasing SDK to the IIabService interface. startIabService registers
 * the shared AmazonPurchasingListener singleton and asks for user data; later SDK requests such as
 * getProductData, purchase and getPurchaseUpdates return at once, and their answers arrive through
 * that listener. Caller callbacks and the requested item sit in static fields so that asynchronous
 * handlers, such as AmazonIapManager.handleConsumablePurchase, can reach them. onResume and
 * onPause open and close the purchase store behind the listener's manager.
 */
package com.galvano.platform.billing.pg.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class AmazonIabService implements IIabService
{
	private static final String 										TAG = JoypleUtil.GetClassTagName(AmazonIabService.class);
	private Context 													mContext;
	/**
	 * Static so that receipt handling outside this instance can report the purchase; each buyItem
	 * call overwrites it, so only the latest purchase's callback is kept.
	 */
	static IJoypleResultCallback<APurchase>								mPurChasesCallback 		= null;
	static ARequestItem 												mRequestItem 			= null;
	/**
	 * Set together with mQueryInventoryInputSKUs by requestItemDetails, and overwritten by each
	 * new request.
	 */
	static IJoypleResultCallback<List<AItemInfo>> 						mQueryInventoryListener = null;
	static List<String>													mQueryInventoryInputSKUs = null;
	
	public AmazonIabService(Context context)
	{
		mContext = context;
	}
	
	@Override
	public void startIabService(IJoypleResultCallback<Void> listener) 
	{
		// Registration must come before any SDK request, because Amazon delivers every response to
		// the registered listener.
		PurchasingService.registerListener(mContext, AmazonPurchasingListener.getInstance());
		
		JoypleLogger.d(TAG +" Amazon IAP SAND_BOX MODE::::" + PurchasingService.IS_SANDBOX_MODE);

		PurchasingService.getUserData();
		
		// Success is reported at once, before the user data response arrives.
		listener.onResult(JoypleResult.GetSuccessResult());
	}

	@Override
	public void stopIabService() 
	{
	}

	@Override
	public boolean isIabServiceInitialized()
	{
		// Returns true whether or not startIabService has run.
		return true;
	}

	@Override
	public void requestItemDetails(boolean isManuallyRefresh, List<String> inputSKUs, IJoypleResultCallback<List<AItemInfo>> listener) 
	{
		JoypleLogger.d(TAG +"queryInventoryAsync mQueryInventoryInputSKUs::::"  + inputSKUs);
		
		// A null or empty list fails at once with -4001 and sends nothing to Amazon.
		if(inputSKUs != null && inputSKUs.size() != 0)
		{
			mQueryInventoryListener = listener;
			mQueryInventoryInputSKUs = inputSKUs;
			
			// The HashSet drops duplicates: ["a","a","b"] requests two products, while the stored
			// list keeps all three entries.
			PurchasingService.getProductData(new HashSet<String>(inputSKUs));
		}	
		else
		{
			listener.onResult(JoypleResult.GetFailResult(-4001, "AMAZON_ERROR_GETPRODUCTDATA_EMPTY_SKUS"));
		}	
	}

	@Override
	public void requestPurchase(IJoypleResultCallback<IabInventory> listener) 
	{
		// Reports success with a null inventory.
		listener.onResult(JoypleResult.GetSuccessResult(null));
	}

	@Override
	public void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> listener) 
	{
		listener.onResult(JoypleResult.GetSuccessResult(null));
	}

	@Override
	public void buyItem(Activity activity, ARequestItem requestItem, JSONObject extraObject, IJoypleResultCallback<APurchase> listener)
	{
		if (requestItem != null)
		{
			// The listener is not called here; handleConsumablePurchase calls it later, when a
			// receipt for this purchase arrives.
			mPurChasesCallback = listener;
			mRequestItem = requestItem;

			RequestId requestId = PurchasingService.purchase(requestItem.getProductId());
			
			JoypleLogger.d(TAG +" launchPurchaseFlow requestId:::" + requestId);
		}
		else
		{
			listener.onResult(JoypleResult.GetFailResult(-4003, "AMAZON_ERROR_PURCHASE_NULL_ITEM"));
		}
	}

	@Override
	public void consume(APurchase purchase, IJoypleResultCallback<Void> listener) 
	{
		JoypleLogger.d(TAG +" consume!!!!!!!!!!!!!!!!");

		// Passing false asks only for receipts changed since the last request, not the full
		// history.
		PurchasingService.getPurchaseUpdates(false);
	}
	
	@Override
	public void buyItemWithExternalPayment(String productId, String cpCode, String promoCode, IJoypleResultCallback<APurchase> shopBillingCallback) 
	{
		// External payment always fails with -699.
		shopBillingCallback.onResult(JoypleResult.GetFailResult(-699, "Not Supported AP"));
	}
	
	@Override
	public void onResume() 
	{
		// Reopens the store that receiptAlreadyFulfilled and grantConsumablePurchase query;
		// onPause closes it again.
		AmazonPurchasingListener.getInstance().getAmazonIapManager().activate();
	}

	@Override
	public void onPause() 
	{
		AmazonPurchasingListener.getInstance().getAmazonIapManager().deactivate();
	}
	
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	
}
