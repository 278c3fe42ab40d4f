// Stand-in for the ONE store IAP SDK's ProductDetailsParams: the product ids (and type) to look up.
package com.gaa.sdk.iap;

import java.util.List;

public class ProductDetailsParams {
    final List<String> productIdList;
    final String productType;

    private ProductDetailsParams(List<String> productIdList, String productType) {
        this.productIdList = productIdList;
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> productIdList;
        private String productType;

        public Builder setProductIdList(List<String> productIdList) {
            this.productIdList = productIdList;
            return this;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public ProductDetailsParams build() {
            return new ProductDetailsParams(productIdList, productType);
        }
    }
}
