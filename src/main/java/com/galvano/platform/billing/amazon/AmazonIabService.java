/*
 * Connects the billing layer to Amazon's PurchasingService, whose answers arrive later at the
 * registered AmazonPurchasingListener singleton. Each request first stores its listener and inputs
 * in public static fields, which is how later callbacks find whom to notify; AmazonIapManager, for
 * example, reads mPurChasesListener and mPaymentKey when a receipt comes in. Because each field
 * holds one value, a new request of the same kind replaces the pending one's listener. onResume
 * and onPause open and close the manager's purchase data source.
 */
package com.galvano.platform.billing.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amazon.device.iap.PurchasingService;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.billing.IIabCallback;
import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.IabInventory;
import com.galvano.platform.billing.IabPurchase;
import com.galvano.platform.billing.IabResult;
import com.galvano.platform.billing.JoypleInAppItem;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class AmazonIabService implements IIabService {
	private static final String TAG = "[AmazonIabService]";
	
	private Context mContext;
	
	/**
	 * Set by launchPurchaseFlow and read when the receipt arrives; nothing here clears it
	 * afterwards.
	 */
	public static IIabCallback.OnPurchaseListener mPurChasesListener = null;
	public static IIabCallback.OnQueryInventoryListener mQueryInventoryListener = null;
	public static IIabCallback.OnConsumeListener mConsumeListener = null;
	public static List<IabPurchase> mConsumeSKUs = null;
	/**
	 * Order number of the most recent launchPurchaseFlow, attached to the IabPurchase built from
	 * the receipt.
	 */
	public static String mPaymentKey = null;
	public static List<String> mQueryInventoryInputSKUs;
    
    public AmazonIabService(Context aContext){
    	mContext = aContext;
    }
    
    @Override
	public void startIabService(final IIabCallback.OnInitListener listener) {
    	// This is the call you'll use to register your listener.  It will cause the listener
    	// to trigger when the results of Amazon IAP calls arrive
		PurchasingService.registerListener(mContext, AmazonPurchasingListener.getInstance());

        JoypleLogger.d(TAG+" Amazon IAP SAND_BOX MODE::::" + PurchasingService.IS_SANDBOX_MODE);
        
        PurchasingService.getUserData();
        JoypleLogger.d(TAG +" Amazon PurchasingService.getUserData() CALL!!!");

        // Success is reported right away; the getUserData answer arrives later through the
        // registered listener, so user data may not be known yet.
        listener.success(new IabResult(0, "", mContext));
        
	}

	@Override
	public void stopIabService() {
	}

	@Override
	public void queryPurchases(final IIabCallback.OnQueryInventoryListener listener) {
		// Not used
        listener.success(new IabInventory());
	}

	@Override
	public void queryItemDetails(final boolean hasAuthority, final List<String> skus, final IIabCallback.OnQueryInventoryListener listener) {
		JoypleLogger.d(TAG+"queryInventoryAsync mQueryInventoryInputSKUs::::" + skus);
		// Only null is rejected with -4001; an empty list is still sent, and the HashSet drops
		// duplicate SKUs before the request.
		if (skus == null) {
			listener.fail(new IabResult(-4001, "AMAZON_ERROR_GETPRODUCTDATA_EMPTY_SKUS", mContext));
		} 
		else {
			// Request SKU data from Amazon
			mQueryInventoryListener = listener;
			mQueryInventoryInputSKUs = skus;
			PurchasingService.getProductData(new HashSet<String>(skus));
		}		
	}

	@Override
	public void launchPurchaseFlow(final Activity activity, final JoypleInAppItem item, String orderNumber, JSONObject orderParam, final IIabCallback.OnPurchaseListener purChasesListener) {
		if(item != null) {
			// The order number is kept in static mPaymentKey rather than sent to Amazon; only the
			// product id goes to purchase, and the returned request id is just logged.
			mPurChasesListener = purChasesListener;
			mPaymentKey = orderNumber;
			
			// Call purchase here ! 
			String requestId = PurchasingService.purchase(item.getProductId()).toString();
			JoypleLogger.d(TAG + " launchPurchaseFlow requestId:::" +requestId);
		} else {
			purChasesListener.fail(new IabResult(-4003, "AMAZON_ERROR_PURCHASE_NULL_ITEM", mContext));
		}
	}

	@Override
	public void consume(List<IabPurchase> skus, IIabCallback.OnConsumeListener consumeListener) {
		mConsumeListener = consumeListener;
		mConsumeSKUs = skus;
		JoypleLogger.d(TAG + " consume!!!!!!!!!!!!!!!!");
		// Consumption is driven by a purchase-updates request; false asks for updates since the
		// previous call rather than the full history.
		PurchasingService.getPurchaseUpdates(false);
	}

	@Override
	public void onResume() {
        /*
	     * Activates the Amazon IAP Manager
	     */
		AmazonPurchasingListener.getInstance().getAmazonIapManager().activate();
	}

	@Override
	public void onPause() {
		 /*
	     * Dectivates the Amazon IAP Manager
	     */
		AmazonPurchasingListener.getInstance().getAmazonIapManager().deactivate();
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Not used
		return false;
	}

	@Override
	public boolean isIabServiceInitialized() {
		// Always true, since startIabService leaves no state here that could be missing.
		return true;
	}
}
