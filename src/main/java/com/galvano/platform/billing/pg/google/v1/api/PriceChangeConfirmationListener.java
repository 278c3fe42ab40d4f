/*
 * Callback that receives the response code of a price change confirmation.
 */
package com.galvano.platform.billing.pg.google.v1.api;

public interface PriceChangeConfirmationListener {

    public void onPriceChangeConfirmationResult (@BillingClient.BillingResponse int responseCode);

}
