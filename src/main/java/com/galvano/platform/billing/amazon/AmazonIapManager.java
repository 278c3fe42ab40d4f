/*
 * Processes Amazon receipts for consumables and keeps a local record per receipt and user, so each
 * is granted once. handleReceipt routes only consumable receipts; one already recorded as
 * FULFILLED or UNAVALIABLE is just acknowledged to Amazon again, while a new one is reported to
 * the pending purchase listener, recorded as PAID, moved to FULFILLED, and acknowledged only after
 * that move succeeds. activate must open the data source before receipts are handled, and
 * deactivate closes it. It also keeps the current Amazon user and marketplace.
 */
package com.galvano.platform.billing.amazon;

import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.billing.IabPurchase;
import com.galvano.platform.billing.amazon.AmazonPurchaseDataSource.PurchaseStatus;

/**
 * This class manages Amazon IAP Functionality to simplify the core app logic
 * 1. It maintains a user data object which describes the current userID and marketplace
 */
public class AmazonIapManager {

	private static final String TAG = "[AmazonIapManager]";
	private static final String REMAINING = "REMAINING";
	private static final String CONSUMED = "CONSUMED";

	private final Context mContext;
	private AmazonUserData userIapData;
	/**
	 * Store of PurchaseRecords looked up by receipt id and user id; opened and closed through
	 * activate and deactivate.
	 */
	private final AmazonPurchaseDataSource dataSource;

	/**
	 * One stored row: receipt id, Amazon user id and where the receipt stands between PAID and
	 * FULFILLED.
	 */
	public static class PurchaseRecord {
		private PurchaseStatus status;
		private String receiptID;
		private String userID;

		/**
		 * This method returns the status of the item at the time the status was stored
		 * @return Status of the requested item
		 */
		public PurchaseStatus getStatus() {
			return status;
		}

		/**
		 * This method stores the status of item at the time the status was stored.
		 * Possible statuses are defined in  enum PurchaseStatus.
		 */
		public void setStatus(PurchaseStatus status) {
			this.status = status;
		}

		public String getReceiptID() {
			return receiptID;
		}

		public void setReceiptID(String receiptID) {
			this.receiptID = receiptID;
		}

		public String getUserID() {
			return userID;
		}

		public void setUserID(String userID) {
			this.userID = userID;
		}
	}

	public AmazonIapManager(Context context) {
		mContext = context;
		dataSource = new AmazonPurchaseDataSource(mContext);
	}

	/**
	 * This method sets the user data with the new UserID and marketplace.  If they are different
	 * @param newUserId The new user ID.
	 * @param newMarketplace the new marketplace
	 */
	public void setAmazonUserID( final String newUserId, final String newMarketplace) {
		// A null id clears the cached user; a matching id keeps the existing object, so a changed
		// marketplace alone does not replace it.
		if( newUserId == null) {
			if(userIapData != null) {
				userIapData = null;
			}
		} else {
			if(userIapData == null || !newUserId.equals(userIapData.getUserID())) {
				userIapData = new AmazonUserData(newUserId, newMarketplace);
			}
		}
	}

	/**
	 * This method handles a single receipt for a consumable purchase.
	 */
	public void handleConsumablePurchase(final Receipt receipt, final UserData currentUserData, boolean sandboxMode) {
		try {
			// A cancelled receipt is only acknowledged as FULFILLED; no listener is called and no
			// record is written.
			if (receipt.isCanceled()) {
				JoypleLogger.d(TAG + " handleConsumablePurchase receipt.isCanceled() true!!!");
				revokeConsumablePurchase(receipt, currentUserData);
			} else {
				// Always fulfill receipt first!
				if (receiptAlreadyFulfilled(receipt.getReceiptId(), currentUserData)) {
					JoypleLogger.d(TAG + " handleConsumablePurchase receiptAlreadyFulfilled true!!!");
					// A receipt already granted is acknowledged again without calling the listener
					// a second time.
					PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
				} else {
                    JoypleLogger.d(TAG + " handleConsumablePurchase receipt.isCanceled() false!!!");
                    // Uses the order number last stored by launchPurchaseFlow, so the purchase is
                    // tied to whichever purchase was launched most recently.
                    IabPurchase mPurchase = new IabPurchase(receipt.getProductType().toString(), receipt.toString(),
                            receipt.getReceiptId(), receipt.getSku(), receipt.toJSON().toString(),
                            currentUserData.getUserId(), AmazonIabService.mPaymentKey);
                    // The listener hears of success before the local record exists; if the
                    // listener is null or throws, the catch below swallows the error and the grant
                    // step is skipped, leaving no record for this receipt.
                    AmazonIabService.mPurChasesListener.success(mPurchase);
                    grantConsumablePurchase(receipt, currentUserData);
				}
			}
		} catch (final Throwable e) {
            // Any Throwable, including a null pointer from missing user data, is logged and
            // dropped, so the caller never sees a failure.
            JoypleLogger.d(TAG+"Purchase cannot be completed, please retry.");
		}
	}

	/**
	 * This method handles a single receipt.
	 */
	public void handleReceipt(final Receipt receipt,
							  final UserData currentUser , boolean sandboxMode) {
		// Only CONSUMABLE receipts are processed; other product types fall to the empty default
		// and are ignored.
		switch (receipt.getProductType()) {
			case CONSUMABLE:
				handleConsumablePurchase(receipt, currentUser , sandboxMode);
				break;
			default:
		}
	}

	public void purchaseFailed(final String sku) {
		JoypleLogger.d(TAG + " Purchase failed! SKU:" + sku);
	}

	public AmazonUserData getUserIapData() {
		return userIapData;
	}

	public void deactivate() {
		dataSource.close();
	}

	public void activate() {
		dataSource.open();
	}

	private void revokeConsumablePurchase(final Receipt receipt, final UserData currentUserData) {
		// Revoking only acknowledges the receipt; the stored record is left untouched.
		PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
	}

	private void grantConsumablePurchase(final Receipt receipt, final UserData currentUserData) {
		JoypleLogger.d(TAG + " grantConsumablePurchase CALL!!!"
				+ "receipt::" + receipt.toString()
				+ " ,userData:::"
				+ currentUserData.toString());
		try {
			// Writes a PAID record and then moves it to FULFILLED; Amazon is notified only when
			// that move succeeds, so a receipt whose status had already moved is not acknowledged
			// again from here.
			createPurchase(receipt.getReceiptId(), currentUserData.getUserId());
			if (!updatePurchaseStatus(receipt.getReceiptId(), PurchaseStatus.PAID, PurchaseStatus.FULFILLED)) {
                JoypleLogger.d(TAG +" grantConsumablePurchase: Failed to update purchase form PAID->FULFILLED for receipt id:"
						+ receipt.getReceiptId() + "  Status already changed.");
			} else {
                JoypleLogger.d(TAG +" grantConsumablePurchase: Successfly update purchase from PAID -> FULFILLED for receipt id:"
						+ receipt.getReceiptId());
				PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
			}
		} catch (final Throwable t) {
            JoypleLogger.d(TAG + " grantConsumablePurchase: Failed to grant consumable purchase, with error:"
					+ t.getMessage());
		}
	}

	private boolean receiptAlreadyFulfilled(final String receiptId, final UserData currentUserData) {
		// No record means the receipt has not been seen; a PAID record also counts as not
		// fulfilled, so a receipt left there is processed again, including a new success callback.
		final PurchaseRecord record = dataSource.getPurchaseRecord(receiptId, currentUserData.getUserId());
		if( record == null) {
			return false;
		} else if(PurchaseStatus.FULFILLED == record.getStatus() ||
				PurchaseStatus.UNAVALIABLE == record.getStatus() ) {
			return true;
		} else {
			return false;
		}
	}

	private boolean updatePurchaseStatus(final String receiptId, final PurchaseStatus beginStatus, final PurchaseStatus endStatus) {
		// grantConsumablePurchase treats false as the record no longer being in beginStatus.
		return dataSource.updatePurchaseStatus(receiptId, beginStatus, endStatus);
	}

	private void createPurchase(final String receiptId, final String currentUserId) {
		dataSource.createPurchase(receiptId, currentUserId, PurchaseStatus.PAID);
	}
}
