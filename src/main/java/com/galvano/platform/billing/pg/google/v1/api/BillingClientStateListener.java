/*
 * Callback pair for the billing connection: it receives the setup result code or a lost service
 * connection.
 */
package com.galvano.platform.billing.pg.google.v1.api;

public interface BillingClientStateListener {
	public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode);

	public void onBillingServiceDisconnected();
}
