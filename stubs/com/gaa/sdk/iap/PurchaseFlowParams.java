// Stand-in for the ONE store IAP SDK's PurchaseFlowParams: the product to buy and the developer payload.
package com.gaa.sdk.iap;

public class PurchaseFlowParams {
    final String productId;
    final String developerPayload;

    private PurchaseFlowParams(String productId, String developerPayload) {
        this.productId = productId;
        this.developerPayload = developerPayload;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productId;
        private String developerPayload;

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductName(String productName) {
            return this;
        }

        public Builder setProductType(String productType) {
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public PurchaseFlowParams build() {
            return new PurchaseFlowParams(productId, developerPayload);
        }
    }
}
