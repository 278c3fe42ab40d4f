/*
 * Contract that each payment gateway service implements: start, stop and state, item and purchase
 * queries, buying, consuming, and activity lifecycle hooks, with results reported through
 * IJoypleResultCallback.
 */
package com.galvano.platform.billing.pg;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.common.core.IJoypleResultCallback;

import java.util.List;

import org.json.JSONObject;

public interface IIabService
{
    /**
     * In AlipayIabService this becomes true only after startIabService has created its handler.
     */
    boolean isIabServiceInitialized();

    void startIabService(IJoypleResultCallback<Void> callback);

    void stopIabService();

    void requestItemDetails(boolean isSubscription, List<String> productIdList, IJoypleResultCallback<List<AItemInfo>> callback);

    void requestPurchase(IJoypleResultCallback<IabInventory> callback);

    void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback);

    void buyItem(Activity activity, ARequestItem requestItem, JSONObject jsonData, IJoypleResultCallback<APurchase> callback);

    void buyItemWithExternalPayment(String type, String name, String msrp, IJoypleResultCallback<APurchase> callback);

    void consume(APurchase purchase, IJoypleResultCallback<Void> callback);

    /**
     * Returns whether the service handled the activity result; AlipayIabService always returns
     * false.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void onPause();
}
