// Stand-in for the ONE store IAP SDK's IapResult: a response code (PurchaseClient.ResponseCode).
package com.gaa.sdk.iap;

public class IapResult {
    private final int responseCode;

    IapResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        return responseCode == PurchaseClient.ResponseCode.RESULT_OK;
    }
}
