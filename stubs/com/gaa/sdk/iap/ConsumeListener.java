// Stand-in for the ONE store IAP SDK's ConsumeListener.
package com.gaa.sdk.iap;

public interface ConsumeListener {
    void onConsumeResponse(IapResult iapResult, PurchaseData purchaseData);
}
