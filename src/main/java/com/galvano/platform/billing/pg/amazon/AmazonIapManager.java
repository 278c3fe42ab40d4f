/*
 * Decides what to do with each Amazon receipt and records fulfillment in a local purchase store.
 * handleReceipt passes only consumable receipts to handleConsumablePurchase. That method notifies
 * Amazon at once for canceled or already fulfilled receipts. Otherwise it reports the purchase to
 * the callback saved by AmazonIabService.buyItem and then grants it. Granting writes a PAID record
 * and moves it to FULFILLED, and Amazon hears of fulfillment only if that move succeeds. The data
 * source must be opened with activate before these lookups and closed with deactivate.
 */
package com.galvano.platform.billing.pg.amazon;

import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.galvano.platform.billing.model.purchase.PurchaseAmazon;
import com.galvano.platform.billing.pg.amazon.AmazonPurchaseDataSource.PurchaseStatus;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

public class AmazonIapManager
{
	private static final String TAG = JoypleUtil.GetClassTagName(AmazonIapManager.class);

	private final Context 										mContext;
	private final AmazonPurchaseDataSource 						dataSource;
	private AmazonUserData 										userIapData;

	private static final String 								CONSUMED = "CONSUMED";
	private static final String 								REMAINING = "REMAINING";
	
	public AmazonIapManager(final Context context) 
	{
		mContext = context;
		dataSource = new AmazonPurchaseDataSource(mContext);
	}

	/**
	 * A null id clears the user. A new object is made only when the id changes, so ("u1","US")
	 * followed by ("u1","DE") keeps the US marketplace.
	 */
	public void setAmazonUserID(final String userId, final String marketplace) 
	{
		if (userId == null) 
		{
			if (userIapData != null)
			{
				userIapData = null;
			}
		} 
		else if (userIapData == null || !userId.equals(userIapData.getUserID()))
		{
			userIapData = new AmazonUserData(userId, marketplace);
		}
	}
	
	
	public void handleConsumablePurchase(final Receipt receipt, final UserData userData , boolean test) 
	{
		try 
		{
			// A canceled receipt only triggers a notification to Amazon: no record is written and
			// the buyer callback is not called.
			if (receipt.isCanceled())
			{
				JoypleLogger.d(TAG +" handleConsumablePurchase receipt.isCanceled() true!!!");
				
				revokeConsumablePurchase(receipt, userData);
			} 
			else 
			{
				if (receiptAlreadyFulfilled(receipt.getReceiptId(), userData)) 
				{
					JoypleLogger.d(TAG +" handleConsumablePurchase receiptAlreadyFulfilled true!!!");
					
					// Notifying again closes the receipt on Amazon's side without a second grant.
					PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
				} 
				else 
				{
					JoypleLogger.d(TAG +" handleConsumablePurchase receipt.isCanceled() false!!!");
					
					// This reads the static fields set by buyItem. If buyItem has not run in this
					// process, the callback is null, the call throws, and the catch below logs it
					// without granting. The caller hears of success before the store write, so a
					// failed grant afterwards is not reported to it.
					PurchaseAmazon amazonPurchase = new PurchaseAmazon(AmazonIabService.mRequestItem, userData.getUserId(), receipt.toString());
					AmazonIabService.mPurChasesCallback.onResult(JoypleResult.GetSuccessResult(amazonPurchase));
					grantConsumablePurchase(receipt, userData);						
				}
			}
		} 
		catch (Throwable t) 
		{
			// Any error is only logged. No fulfillment is sent for the receipt.
			JoypleLogger.d(TAG +"Purchase cannot be completed, please retry.");
			
		}
	}
	
	public void handleReceipt(final Receipt receipt, final UserData userData, boolean test) 
	{
		// Only consumables are handled; entitled, subscription and other receipt types are
		// ignored.
		switch (receipt.getProductType()) 
		{
			case CONSUMABLE:
				handleConsumablePurchase(receipt, userData, test);
				break;

			case ENTITLED:
			case SUBSCRIPTION:
			default:
		}
	}
	
	public void purchaseFailed(String receiptId) 
	{
		JoypleLogger.d(TAG +" Purchase failed! SKU:" + receiptId);
	}
	
	public AmazonUserData getUserIapData() 
	{
		return userIapData;
	}

	public void deactivate() 
	{
		dataSource.close();
	}

	public void activate() 
	{
		dataSource.open();
	}

	private void revokeConsumablePurchase(final Receipt receipt, final UserData userData) 
	{
		// A canceled receipt is reported as FULFILLED, which closes it on Amazon's side without
		// granting anything.
		PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
	}

	private void grantConsumablePurchase(final Receipt receipt, final UserData userData) 
	{
		JoypleLogger.d(TAG +" grantConsumablePurchase CALL!!!receipt::" + receipt.toString() + " ,userData:::" + userData.toString());

		try 
		{
			createPurchase(receipt.getReceiptId(), userData.getUserId());
			
			// The update moves the record only if it is still PAID. If another pass has already
			// moved it on, this returns false and no second notification is sent.
			if (updatePurchaseStatus(receipt.getReceiptId(), PurchaseStatus.PAID,
				PurchaseStatus.FULFILLED)) 
			{
				JoypleLogger.d(TAG +" grantConsumablePurchase: Successfly update purchase from PAID -> FULFILLED for receipt id:" + receipt.getReceiptId());

				PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
			} 
			else {
				JoypleLogger.d(TAG +" grantConsumablePurchase: Failed to update purchase form PAID->FULFILLED for receipt id:" + receipt.getReceiptId() + "  Status already changed.");
			}
		} 
		catch (Throwable t) 
		{
			JoypleLogger.d(TAG +" grantConsumablePurchase: Failed to grant consumable purchase, with error:" + t.getMessage());
		}
	}
	
	// True when a stored record exists whose status is FULFILLED or UNAVALIABLE.
	private boolean receiptAlreadyFulfilled(final String receiptId,	final UserData userData) 
	{
		final AmazonIapManager.PurchaseRecord purchaseRecord = dataSource.getPurchaseRecord(receiptId, userData.getUserId());
		if (purchaseRecord == null)
		{
			return false;
		}
		
		// A record left at PAID returns false here, so its receipt goes down the grant path again.
		return PurchaseStatus.FULFILLED.equals(purchaseRecord.getStatus()) || PurchaseStatus.UNAVALIABLE.equals(purchaseRecord.getStatus());
	}

	private boolean updatePurchaseStatus(final String receiptId, final PurchaseStatus fromState, final PurchaseStatus toState) 
	{
		return dataSource.updatePurchaseStatus(receiptId, fromState, toState);
	}

	private void createPurchase(final String receiptId, final String userId) 
	{
		dataSource.createPurchase(receiptId, userId, PurchaseStatus.PAID);
	}
	
	/**
	 * Row holder returned by dataSource.getPurchaseRecord, which receiptAlreadyFulfilled uses to
	 * check status.
	 */
	public static class PurchaseRecord 
	{
		private PurchaseStatus status;
		private String receiptID;
		private String userID;

		public PurchaseStatus getStatus() 
		{
			return status;
		}

		public void setStatus(final PurchaseStatus status) 
		{
			this.status = status;
		}

		public String getReceiptID() 
		{
			return receiptID;
		}

		public void setReceiptID(final String receiptID) 
		{
			this.receiptID = receiptID;
		}

		public String getUserID() 
		{
			return userID;
		}

		public void setUserID(final String userID) 
		{
			this.userID = userID;
		}

	}
}
