/*
 * Callback reporting a consume request's response code together with its purchase token.
 */
package com.galvano.platform.billing.pg.google.v1.api;

public interface ConsumeResponseListener {

	public void onConsumeResponse(@BillingClient.BillingResponse int billingResponseCode, String purchaseToken);

}
