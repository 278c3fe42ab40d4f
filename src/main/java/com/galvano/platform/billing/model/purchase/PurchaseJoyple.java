/*
 * Wraps a request item as a purchase record, leaving order id, token and transaction at the base
 * class's empty defaults.
 */
package com.galvano.platform.billing.model.purchase;

import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.common.core.IJoypleResultCallback;

import java.util.Map;

public class PurchaseJoyple extends APurchase {
    public PurchaseJoyple(ARequestItem aRequestItem) {
        mRequestItem = aRequestItem;
    }

    @Override
    public void getSaveReceiptParams(IJoypleResultCallback<Map<String, Object>> callback) {
    }
}
