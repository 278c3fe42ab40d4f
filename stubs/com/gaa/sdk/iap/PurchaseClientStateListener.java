// Stand-in for the ONE store IAP SDK's PurchaseClientStateListener.
package com.gaa.sdk.iap;

public interface PurchaseClientStateListener {
    void onSetupFinished(IapResult iapResult);

    void onServiceDisconnected();
}
