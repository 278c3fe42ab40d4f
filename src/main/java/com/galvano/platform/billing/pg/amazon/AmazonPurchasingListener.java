package com.galvano.platform.billing.pg.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.galvano.platform.billing.model.item.info.ItemInfoAmazon;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Routes Amazon IAP callbacks to the AmazonIapManager and to the static listeners held by
 * AmazonIabService. Those listeners must already be set before a response arrives.
 */
public class AmazonPurchasingListener implements PurchasingListener {

	private static final String TAG = JoypleUtil.GetClassTagName(AmazonPurchasingListener.class);
	private final AmazonIapManager amazonIapManager;

	public static AmazonPurchasingListener getInstance() {
		return AmazonPurchasingListenerHolder.instance;
	}

	/**
	 * The holder class is initialised only on the first getInstance() call, and the JVM runs that
	 * once per class load. The game's main context must be set before that first call.
	 */
	private static final class AmazonPurchasingListenerHolder {
		public static AmazonPurchasingListener instance = new AmazonPurchasingListener(
				new AmazonIapManager(
						JoypleGameInfoManager.GetInstance().getMainContext()
				)
		);
	}

	/**
	 * Building any instance activates the given manager, including instances built outside
	 * getInstance().
	 */
	public AmazonPurchasingListener(AmazonIapManager amazonIapManager) {
		this.amazonIapManager = amazonIapManager;
		amazonIapManager.activate();
	}

	public AmazonIapManager getAmazonIapManager() {
		return amazonIapManager;
	}

	/**
	 * You will receive this call back after you have called
	 * PurchasingService.getUserData(), it provides the information you need to
	 * differentiate between two different users of the application on the same
	 * device.
	 * 
	 * @param response
	 *            the UserDataResponse that has the user's UserData.
	 */
	@Override
	public void onUserDataResponse(final UserDataResponse response) {
		final UserDataResponse.RequestStatus status = response.getRequestStatus();

		JoypleLogger.d(TAG + " onUserDataResponse status:::" + status);

		// The JSON is only logged, so a JSONException is ignored and does not affect handling.
		try {
			JoypleLogger.d(TAG + " onUserDataResponse userDataResponse.toJSON():::"
					+ String.valueOf(response.toJSON()));
		} catch (JSONException e) {
		} 
		switch (status) {
		case SUCCESSFUL:
			String userId = response.getUserData().getUserId();
			String marketPlace = response.getUserData().getMarketplace();
			JoypleLogger.d(TAG + " onUserDataResponse current [userID]:::" + userId
					+ "[marketPlace]:::" + marketPlace);
			this.amazonIapManager.setAmazonUserID(userId, marketPlace);
			break;
		case FAILED:
		case NOT_SUPPORTED:
			JoypleLogger.d(TAG + " onUserDataResponse failed, status code is " + status);
			// On failure the stored user ID and marketplace are both cleared to null, not left at
			// the previous user's values.
			this.amazonIapManager.setAmazonUserID(null, null);
			break;
		}
	}

	/**
	 * You will receive this call back after you have called
	 * PurchasingService.getProductData() with a set of SKUs. It provides the
	 * data for the products that are available and the products that aren't
	 * available(those that were requested and were invalid)
	 * 
	 * @param response = 
	 * the ProductDataResponse containing the data for the SKUs you
	 *                 requested
	 */
	@Override
	public void onProductDataResponse(final ProductDataResponse response) {
		final ProductDataResponse.RequestStatus status = response.getRequestStatus();

		JoypleLogger.d(TAG + " onProductDataResponse getRequestStatus:::" + status);
		JoypleLogger.d(TAG + " onProductDataResponse" + response.getUnavailableSkus() .toString());
		try {
			JoypleLogger.d(TAG + " onProductDataResponse productDataResponse.toJSON():::"
					+ String.valueOf(response.toJSON()));
		} catch (JSONException e) {
		}
		switch (status) {
		case SUCCESSFUL:

			Map<String, Product> validProductMap = response.getProductData();

			// With no recorded input SKUs, the query fails with -4001 instead of returning an
			// empty list.
			if (AmazonIabService.mQueryInventoryInputSKUs == null) {
				AmazonIabService.mQueryInventoryListener.onResult(
						JoypleResult.GetFailResult(-4001,
								"AMAZON_ERROR_GETPRODUCTDATA_EMPTY_SKUS"));
			} else {

				List<ItemInfoAmazon> queryResults = new ArrayList<ItemInfoAmazon>();

				// Results follow the order of the input SKUs. SKUs missing from the response are
				// skipped, and duplicates repeat. Input [a, b, a] with only a returned gives two
				// entries for a.
				for (String skus : AmazonIabService.mQueryInventoryInputSKUs) {
					Product product = validProductMap.get(skus);

					JoypleLogger.d(TAG + " onProductDataResponse validProductMap size:::"
							+ validProductMap.size());
					if (product != null) {
						try {
							// A product that fails to parse is dropped silently, so the result can
							// be shorter than the input.
							queryResults.add(new ItemInfoAmazon(product.toString()));
						} catch (JSONException e) {
						}
					}
				}

				// This reports success even when no input SKU matched and the list is empty.
				AmazonIabService.mQueryInventoryListener.onResult(JoypleResult
						.GetSuccessResult(queryResults));
			}
			break;
		case FAILED:
		case NOT_SUPPORTED:
			AmazonIabService.mQueryInventoryListener.onResult(JoypleResult.GetFailResult(
					-4002, "AMAZON_ERROR_GETPRODUXTDATA_FAIL"));
			break;
		}

	}

	/**
	 * You will receive this call back after you call PurchasingService.purchase()
	 * with a SKU. It will give you a receipt that you will need to fulfill the
	 * purchase. It also gives you the request id associated with that purchase
	 * call as well as information about the user who made the request.
	 * 
	 * @param response - the PurchaseResponse with the receipt, associated
	 *                  request id, and user data.
	 */
	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();

		JoypleLogger.d(TAG + " onPurchaseResponse getRequestStatus:::" + status);

		switch (status) {
		case SUCCESSFUL:
			final Receipt receipt = response.getReceipt();

			JoypleLogger.d(TAG + " onPurchaseResponse receipt json:::"
					+ String.valueOf(receipt.toJSON()));
			JoypleLogger.d(TAG + " onPurchaseResponse response.getUserData().toJSON():::"
					+ String.valueOf(response.getUserData().toJSON()));
			JoypleLogger.d(TAG + " onPurchaseResponse notifyFullfillment call!!!!!");

			String userId = response.getUserData().getUserId();
			String marketPlace = response.getUserData().getMarketplace();
			
			JoypleLogger.d(TAG + " onPurchaseResponse current [userID]:::" + userId
					+ "[marketPlace]:::" + marketPlace);
			
			// The user data is stored before handleReceipt, so the manager holds this response's
			// user while it processes the receipt.
			this.amazonIapManager.setAmazonUserID(userId, marketPlace);

			// False marks a direct purchase, as opposed to a restored receipt from
			// onPurchaseUpdatesResponse.
			boolean isPurchaseUpdates = false;

			this.amazonIapManager.handleReceipt(receipt, response.getUserData(), isPurchaseUpdates);
			break;
		case ALREADY_PURCHASED:
			JoypleLogger.d(TAG + " onPurchaseResponse: already purchased, should never get here for a consumable.");

			AmazonIabService.mPurChasesCallback.onResult(JoypleResult.GetFailResult(
					-4005, "AMAZON_ERROR_PURCHASE_ALREADY_PURCHASED"));

			break;
		case INVALID_SKU:
			JoypleLogger.d(TAG + " onPurchaseResponse: invalid SKU! onProductDataPesponse should have disabled buy button already.");

			AmazonIabService.mPurChasesCallback.onResult(JoypleResult.GetFailResult(
					-4006, "AMAZON_ERROR_PURCHASE_INVAILD_SKU"));
			break;
		case FAILED:
		case NOT_SUPPORTED:
			JoypleLogger.d(TAG + " onPurchaseResponse: failed so remove purchase request form local storage");
			AmazonIabService.mPurChasesCallback.onResult(JoypleResult.GetFailResult(
					-4007, "AMAZON_ERROR_PURCHASE_DAFAULT_FAIL"));
			break;
		}

	}

	/**
	 * 이하는 사용처가 다름 ==> 구매 복구를 위한 callback
	 */
	/**
	 * You will receive this method call when Amazon Appstore notifies your
	 * application that there are previously
	 * unacknowledged RVS receipts or updated information for the currently
	 * signed-in user.
	 * 
	 * @param response
	 *            the PurchaseUpdatesResponse that has the user's receipt
	 *            history
	 */
	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
		
		final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

		JoypleLogger.d(TAG + " onPurchaseUpdatesResponse getRequestStatus:::" + status);

		try {
			JoypleLogger.d(TAG + " onPurchaseUpdatesResponse purchaseUpdatesResponse.toJSON():::"
					+ String.valueOf(response.toJSON()));
		} catch (JSONException e) {
		}

		switch (status) {
		case SUCCESSFUL:

			// Receipts here restore earlier purchases. Each one is handled with the flag set to
			// true.
			this.amazonIapManager.setAmazonUserID(response.getUserData().getUserId(), response
							.getUserData().getMarketplace());

			final List<Receipt> receipts = response.getReceipts();

			// A null or empty receipt list still updates the user and still checks hasMore.
			if (receipts != null && receipts.size() > 0) {
				for (final Receipt r : receipts) {
					boolean isPurchaseUpdates = true;
					this.amazonIapManager.handleReceipt(r, response.getUserData(),isPurchaseUpdates );
				}
			}

			if (response.hasMore()) {
				boolean isAnotherUser = false;
				// False asks for the next page instead of resetting to the full history. The page
				// arrives back in this method, which repeats until hasMore is false.
				PurchasingService.getPurchaseUpdates(isAnotherUser);
			}

			break;
		// Failed or unsupported updates are only logged, and no callback is notified.
		default:
			break;
		}
	}

}
