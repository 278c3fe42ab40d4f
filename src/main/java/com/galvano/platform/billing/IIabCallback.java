/*
 * Declares the callback shapes that billing services report through: init and inventory queries
 * end in success or fail, purchases add cancelled and already-owned outcomes, and consume reports
 * a list of purchases with a list of results.
 */
package com.galvano.platform.billing;

import java.util.List;

public interface IIabCallback {
	
	public interface OnInitListener {
		
		void success(IabResult result);
		
		void fail(IabResult result);
	}
	
	public interface OnPurchaseListener {
		
		void success(IabPurchase purchase);
		
		void fail(IabResult result);
		
		void cancelled(IabPurchase purchase);
		
		void alreadyOwned(IabPurchase purchase);
	}
	
	public interface OnQueryInventoryListener {
		
		void success(IabInventory inventory);
		
		void fail(IabResult result);
	}
	
	public interface OnConsumeListener {
		
		void OnConsumeFinishedListener(List<IabPurchase> purchases, List<IabResult> result);
	}
}
