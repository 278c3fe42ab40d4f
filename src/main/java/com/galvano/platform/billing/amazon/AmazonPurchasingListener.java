/*
 * Receives the asynchronous callbacks of the Amazon in-app purchasing service and turns them into
 * results for the billing layer. User-data, purchase and purchase-update responses store the user
 * ID and marketplace in the shared AmazonIapManager, and successful receipts go to its
 * handleReceipt. Product-data and purchase outcomes are reported through the listeners and the
 * requested SKU list held in static fields of AmazonIabService, so those must be set before the
 * matching request is sent. One instance is created lazily through a holder class, and building it
 * activates the manager.
 */
package com.galvano.platform.billing.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.Galvano;
import com.galvano.platform.billing.IabInventory;
import com.galvano.platform.billing.IabResult;
import com.galvano.platform.billing.IabSkuDetails;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AmazonPurchasingListener implements PurchasingListener {
	private static final String TAG = "[AmazonPurchasingListener]";
	private final AmazonIapManager amazonIapManager;

	/**
	 * The holder class is loaded only on the first getInstance call, so the manager is built with
	 * the static context and activated at that point.
	 */
	private static final class AmazonPurchasingListenerHolder{
		public static AmazonPurchasingListener instance = new AmazonPurchasingListener(new AmazonIapManager(Galvano.getStaticContext()));
	}

	public static AmazonPurchasingListener getInstance(){
		return AmazonPurchasingListenerHolder.instance;
	}

	/**
	 * Activation is part of construction, so an instance built directly, not through getInstance,
	 * also activates the manager it is given.
	 */
	public AmazonPurchasingListener(final AmazonIapManager amazonIapManager) {
		this.amazonIapManager = amazonIapManager;
		this.amazonIapManager.activate();
	}

	public AmazonIapManager getAmazonIapManager(){
		return amazonIapManager;
	}

	@Override
	public void onUserDataResponse(final UserDataResponse response) {
		final UserDataResponse.RequestStatus status = response.getRequestStatus();
		JoypleLogger.d(TAG + " onUserDataResponse status:::" + status);
		// A JSONException from toJSON only skips this log line; the status is still handled below.
		try{
			JoypleLogger.d(TAG + " onUserDataResponse userDataResponse.toJSON():::" + response.toJSON());
		}catch (JSONException e) {}

		// Only SUCCESSFUL stores an ID; FAILED and NOT_SUPPORTED clear it by passing null for both
		// values, and any other status leaves it unchanged.
		switch (status) {
			case SUCCESSFUL:
				final String userId = response.getUserData().getUserId();
				final String marketplace = response.getUserData().getMarketplace();
				JoypleLogger.d(TAG	 + " onUserDataResponse current [userID]:::"
						+ userId
						+ "[marketPlace]:::"
						+ marketplace);
				amazonIapManager.setAmazonUserID(userId, marketplace);
				break;
			case FAILED:
			case NOT_SUPPORTED:
				JoypleLogger.d(TAG	 + " onUserDataResponse failed, status code is " + status);
				amazonIapManager.setAmazonUserID(null, null);
				break;
			default:
				break;
		}
	}

	@Override
	public void onProductDataResponse(final ProductDataResponse productDataResponse) {
		final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
		JoypleLogger.d(TAG	 + " onProductDataResponse getRequestStatus:::" + status);
		JoypleLogger.d(TAG	 + " onProductDataResponse"+ productDataResponse.getUnavailableSkus().toString());
		try{
			JoypleLogger.d(TAG	 + " onProductDataResponse productDataResponse.toJSON():::" + productDataResponse.toJSON());
		}catch (JSONException e) {}

		switch (status) {
			case SUCCESSFUL:
				final Map<String, Product> validProductMap = productDataResponse.getProductData();
				// A null SKU list from the inventory query is reported as failure -4001 instead of
				// building an inventory.
				if(AmazonIabService.mQueryInventoryInputSKUs != null) {
					final IabInventory iabInventory = new IabInventory();
					// Walks the requested SKUs in order and keeps only those Amazon returned: for
					// requested SKUs a and b with only a in the map, the inventory holds one entry
					// and b is dropped without an error.
					for(int i=0;i<AmazonIabService.mQueryInventoryInputSKUs.size();i++){
						final Product product = validProductMap.get(AmazonIabService.mQueryInventoryInputSKUs.get(i));
						JoypleLogger.d(TAG	 + " onProductDataResponse validProductMap size:::" + validProductMap.size());
						if (product != null) {
							iabInventory.addSkuDetails(new IabSkuDetails(product.getProductType().toString(),
									product.getSku(), product.getTitle(),
									product.getDescription(), product.getPrice(),product.getSmallIconUrl()));
						}
					}
					// Success is reported even when no requested SKU matched, giving an empty
					// inventory.
					AmazonIabService.mQueryInventoryListener.success(iabInventory);
				}else{
					AmazonIabService.mQueryInventoryListener.fail(new IabResult(-4001, "AMAZON_ERROR_GETPRODUCTDATA_EMPTY_SKUS", Galvano.getStaticContext()));
				}
				break;
			// Failed or unsupported lookups become -4002; any other status sends no callback to
			// the query listener.
			case FAILED:
			case NOT_SUPPORTED:
				AmazonIabService.mQueryInventoryListener.fail(new IabResult(-4002, "AMAZON_ERROR_GETPRODUXTDATA_FAIL", Galvano.getStaticContext()));
				break;
			default:
				break;
		}
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
		JoypleLogger.d(TAG + " onPurchaseResponse getRequestStatus:::" + status);
		switch (status) {
			case SUCCESSFUL:
				//The user purchased the product
				final Receipt receipt = purchaseResponse.getReceipt();
				JoypleLogger.d(TAG + " onPurchaseResponse receipt json:::" + receipt.toJSON());
				JoypleLogger.d(TAG + " onPurchaseResponse response.getUserData().toJSON():::" + purchaseResponse.getUserData().toJSON());
				JoypleLogger.d(TAG + " onPurchaseResponse notifyFullfillment call!!!!!");

				// The purchasing user's ID and marketplace are stored first, then the receipt is
				// handled with the flag false, whereas onPurchaseUpdatesResponse passes true.
				final String userId = purchaseResponse.getUserData().getUserId();
				final String marketplace = purchaseResponse.getUserData().getMarketplace();
				JoypleLogger.d(TAG	 + " onPurchaseResponse current [userID]:::"
						+ userId
						+ "[marketPlace]:::"
						+ marketplace);
				amazonIapManager.setAmazonUserID(userId, marketplace);
				amazonIapManager.handleReceipt(receipt, purchaseResponse.getUserData(), false);
				break;

			// Each non-successful status gets its own error code on the purchase listener: -4005
			// already purchased, -4006 invalid SKU, -4007 failed or unsupported.
			case ALREADY_PURCHASED:
				JoypleLogger.d(TAG + " onPurchaseResponse: already purchased, should never get here for a consumable.");
				AmazonIabService.mPurChasesListener.fail(new IabResult(-4005, "AMAZON_ERROR_PURCHASE_ALREADY_PURCHASED", Galvano.getStaticContext()));
				break;
			case INVALID_SKU:
				JoypleLogger.d(TAG	 + " onPurchaseResponse: invalid SKU! onProductDataPesponse should have disabled buy button already.");
				AmazonIabService.mPurChasesListener.fail(new IabResult(-4006, "AMAZON_ERROR_PURCHASE_INVAILD_SKU", Galvano.getStaticContext()));
				break;
			case FAILED:
			case NOT_SUPPORTED:
				JoypleLogger.d(TAG + " onPurchaseResponse: failed so remove purchase request form local storage");
				AmazonIabService.mPurChasesListener.fail(new IabResult(-4007, "AMAZON_ERROR_PURCHASE_DAFAULT_FAIL", Galvano.getStaticContext()));
				break;
			default:
				break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
		final PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();
		JoypleLogger.d(TAG	 + " onPurchaseUpdatesResponse getRequestStatus:::" + status);
		try{
			JoypleLogger.d(TAG	 + " onPurchaseUpdatesResponse purchaseUpdatesResponse.toJSON():::" + purchaseUpdatesResponse.toJSON());
		}catch (JSONException e) {}

		// Only SUCCESSFUL is handled; any other status neither updates the user ID nor processes
		// receipts.
		switch (status) {
			case SUCCESSFUL:
				amazonIapManager.setAmazonUserID(purchaseUpdatesResponse.getUserData().getUserId(), purchaseUpdatesResponse.getUserData().getMarketplace());
				final List<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
				// A null or empty receipt list skips straight to the paging check.
				if (receipts != null && receipts.size() > 0) {
					for (final Receipt receipt : receipts) {
						amazonIapManager.handleReceipt(receipt, purchaseUpdatesResponse.getUserData(), true);
					}
				}
				// Keep requesting until all pages of updates are delivered
				if (purchaseUpdatesResponse.hasMore()) {
					// Passing false continues after the previous page instead of resetting, so
					// this callback runs again per page until hasMore is false.
					PurchasingService.getPurchaseUpdates(false);
				}
				break;
		}
	}
}
