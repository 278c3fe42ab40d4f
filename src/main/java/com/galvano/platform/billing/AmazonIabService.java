/*
 * Bridges the billing interface to Amazon's PurchasingService, whose responses arrive
 * asynchronously at the registered AmazonPurchasingListener instead of being returned here. Each
 * request method stores its listener and inputs in public static fields, then fires the matching
 * PurchasingService call. As a result, one pending request of each kind is tracked, and a newer
 * call replaces the older one's listener.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.billing.amazonutil.AmazonPurchasingListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AmazonIabService implements IIabService {

	private static final String TAG = "[AmazonIabService]";

	private Context mContext;
	/**
	 * Static, so the values outlive this instance and can be read from outside it; each call of
	 * the related method overwrites them.
	 */
	public  static IIabCallback.OnQueryInventoryListener mQueryInventoryListener;
	public  static List<IabPurchase> mConsumeSKUs;
	public  static IIabCallback.OnConsumeListener mConsumeListener;
	public  static List<String> mQueryInventoryInputSKUs;
	public  static IIabCallback.OnPurchaseListener mPurChasesListener;
	public  static String mPaymentKey;


	public AmazonIabService(Context context) {
		mContext = context;
	}


	@Override
	public boolean isIabServiceInitialized() {
		// Always true; no setup state is tracked.
		return true;
	}

	@Override
    public void startIabService(IIabCallback.OnInitListener initListener) {
		PurchasingService.registerListener(mContext, AmazonPurchasingListener.getInstance());
        JoypleLogger.d(TAG + " Amazon IAP SAND_BOX MODE::::"+PurchasingService.IS_SANDBOX_MODE);

		PurchasingService.getUserData();
        JoypleLogger.d(TAG + " Amazon PurchasingService.getUserData() CALL!!!");
        // Success is reported right after getUserData is sent, without waiting for its response.
        initListener.success(new IabResult(0, "", mContext));
	}

	@Override
	public void stopIabService() {

	}

	@Override
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			IIabCallback.OnQueryInventoryListener queryInventoryListener) {
        JoypleLogger.d(TAG + "queryInventoryAsync querySkuDetails::::"+querySkuDetails);
        JoypleLogger.d(TAG + "queryInventoryAsync mQueryInventoryInputSKUs::::"+moreSkus);
        // A null SKU list fails with -4001; an empty list still goes through to getProductData.
        if(moreSkus == null)
            queryInventoryListener.fail(new IabResult(-4001, "AMAZON_ERROR_GETPRODUCTDATA_EMPTY_SKUS",mContext));
        else{
            mQueryInventoryListener = queryInventoryListener;
            mQueryInventoryInputSKUs = moreSkus;
            // The set drops duplicates in moreSkus, while the original list is kept in the static
            // field.
            Set<String> paramSkus = new HashSet<String>(moreSkus);
            PurchasingService.getProductData(paramSkus);
        }
	}

	@Override
	public void launchPurchaseFlow(Activity activity, JoypleInAppItem item, String extraData,
			IIabCallback.OnPurchaseListener purChasesListener) {
        if(item != null){
            mPurChasesListener = purChasesListener;
            // extraData is only stored in mPaymentKey; the purchase call itself sends just the
            // product ID.
            mPaymentKey = extraData;
            RequestId requestId = PurchasingService.purchase(item.getProductId());
            JoypleLogger.d(TAG + " launchPurchaseFlow requestId:::"+requestId);
        }
        else
            purChasesListener.fail(new IabResult(-4003, "AMAZON_ERROR_PURCHASE_NULL_ITEM",mContext));
	}

	@Override
	public void consume(List<IabPurchase> skus, IIabCallback.OnConsumeListener consumeListener) {
		mConsumeListener = consumeListener;
		mConsumeSKUs = skus;
        JoypleLogger.d(TAG + " consume!!!!!!!!!!!!!!!!");

		// Passing false asks only for purchase updates since the previous call rather than the
		// full history.
		PurchasingService.getPurchaseUpdates(false);
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
