// Stand-in for the ONE store IAP SDK's StoreInfoListener.
package com.gaa.sdk.iap;

public interface StoreInfoListener {
    void onStoreInfoResponse(IapResult iapResult, String storeCode);
}
