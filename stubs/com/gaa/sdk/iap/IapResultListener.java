// Stand-in for the ONE store IAP SDK's IapResultListener.
package com.gaa.sdk.iap;

public interface IapResultListener {
    void onResponse(IapResult iapResult);
}
