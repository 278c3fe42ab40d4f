/*
 * Connects BillingClient with reconnect backoff, caches product details by product id, gathers
 * owned purchases into an IabInventory, runs the purchase flow, and finishes purchases by
 * consuming or acknowledging them. A purchase spans two calls: the private buyItem launches the
 * flow and stores mRequestItem and mPurchaseCallback, then onPurchasesUpdated reports to that
 * callback and clears both. Owned purchases without a payment key wait in
 * mExternalPaymentProductIDs until buyItemWithExternalPayment saves their receipt through
 * JoypleIabAPI and consumes them. requestPurchase and queryPurchasesAsync block their calling
 * thread on latches until the asynchronous answers arrive.
 */
package com.galvano.platform.billing.pg.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.ExternalPurchase;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.pg.google.model.GoogleItemInfo;
import com.galvano.platform.billing.pg.google.model.GooglePurchase;
import com.galvano.platform.billing.pg.google.model.GoogleRequestItem;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.log.collection.LogInfo;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIabService implements IIabService, PurchasesUpdatedListener {
    private static final String TAG = JoypleUtil.GetClassTagName(GoogleIabService.class);
    private final BillingClient mBillingClient;
    /**
     * Set to true only by a successful setup. A failed setup, a disconnect or stopIabService sets
     * it back to false.
     */
    private boolean mIsServiceConnected;

    /**
     * Keyed by product id. queryPurchasesAsync fills it with owned purchases whose payment key is
     * empty. An entry is removed once its receipt is saved, or when the save error is one that
     * BillingUtils.IsConsume accepts.
     */
    private final HashMap<String, ExternalPurchase> mExternalPaymentProductIDs = new HashMap<>();

    /**
     * Caches product details by product id for buyItem. requestItemDetails adds an entry only when
     * the id is absent, so the first details object seen for an id is kept.
     */
    private final HashMap<String, ProductDetails> mAvailableItems = new HashMap<>();
    /**
     * mRequestItem and mPurchaseCallback describe the one purchase in flight. They are set only
     * after launchBillingFlow returns OK and are cleared on every outcome in onPurchasesUpdated
     * except a null or empty purchase list and an update for another product. A second launch
     * before a result replaces both.
     */
    private ARequestItem mRequestItem;
    private IJoypleResultCallback<APurchase> mPurchaseCallback;
    /**
     * Holds the order ids of purchases that were reported PENDING for the requested product. A
     * later PURCHASED update carrying one of these ids triggers the pending-success status notice.
     */
    private final List<String> mPendingPurchases = new ArrayList<>();

    /**
     * new Handler() binds to the looper of the constructing thread, so retry runnables run on that
     * thread. mRetryCount limits iabServiceRetry to 5 attempts and is reset to 0 by a successful
     * setup.
     */
    private final Handler mRetryHandler = new Handler();
    private int mRetryCount = 0;

    public GoogleIabService(Activity activity) {
        JoypleLogger.d(TAG + "Start Google IAP Module (Log)");
        // Registering this class as the listener routes every purchase-flow result to
        // onPurchasesUpdated. enablePendingPurchases allows the PENDING state to reach that
        // method.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this)
                .enablePendingPurchases()
                .build();
    }

    public boolean isIabServiceInitialized() {
        return true;
    }

    public void startIabService(final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "startIabService");

        // The early return happens only when a callback is given. A connected service called with
        // a null callback still calls startConnection again.
        if (mIsServiceConnected && callback != null) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        mBillingClient.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult billingResult) {
                JoypleLogger.d(TAG + "Setup finished. Response code: " + billingResult.getResponseCode());

                // Resetting the retry count here gives a later disconnect the full 5 reconnect
                // attempts.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    mRetryCount = 0;
                    if (callback != null) {
                        callback.onResult(JoypleResult.GetSuccessResult());
                    }
                }
                else {
                    mIsServiceConnected = false;

                    if (callback != null) {
                        callback.onResult(JoypleResult.GetFailResult(billingResult.getResponseCode(), "Google Error ( " + billingResult.getResponseCode() + " )"));
                    }
                }
            }

            // A disconnect only starts the retry chain and calls no callback. Callers learn about
            // it when their next billing call fails.
            public void onBillingServiceDisconnected() {
                JoypleLogger.d(TAG + "Google Billing DisConneted");
                mIsServiceConnected = false;
                iabServiceRetry();
            }
        });
    }

    public void stopIabService() {
        JoypleLogger.d(TAG + "Destroying GoogleIabService.");
        // endConnection runs only while the client is ready. Pending retry runnables are removed
        // in every case, so no reconnect is scheduled after this call.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mIsServiceConnected = false;
        }

        mRetryHandler.removeCallbacksAndMessages(null);
    }

    public boolean handleActivityResult(int requestCode, int responseCode, Intent data) {
        return false;
    }

    public ARequestItem createRequestItem(String userKey, String itemType, String productId, int quantity, String developerPayload, String paymentKey) {
        // Only userKey, itemType, productId and paymentKey are passed on; quantity and
        // developerPayload are not used.
        return new GoogleRequestItem(userKey, itemType, productId, paymentKey);
    }

    /**
     * Sends every id in one query, all with the same product type. callback must be non-null,
     * because it is called directly on both success and failure.
     */
    public void requestItemDetails(boolean isSubscription, List<String> productIds,
                                   final IJoypleResultCallback<List<AItemInfo>> callback) {
        String productType = isSubscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    int resultCode = billingResult.getResponseCode();
                    if (resultCode != BillingClient.BillingResponseCode.OK) {
                        callback.onResult(JoypleResult.GetFailResult(resultCode, "Google Error ( " + resultCode + " )"));
                        return;
                    }

                    List<AItemInfo> itemInfoList = new ArrayList<>();
                    // The details are cached before GoogleItemInfo is built. A product whose info
                    // fails to parse is still cached for buyItem but is missing from the list
                    // returned.
                    for (ProductDetails productDetails : productDetailsList) {
                        if (!mAvailableItems.containsKey(productDetails.getProductId())) {
                            mAvailableItems.put(productDetails.getProductId(), productDetails);
                        }

                        try {
                            itemInfoList.add(new GoogleItemInfo(productDetails, isSubscription));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callback.onResult(JoypleResult.GetSuccessResult(itemInfoList));
                }
        );
    }

    /**
     * INAPP and SUBS are queried one after the other into the same inventory, and each query
     * blocks until its listener counts down. Each purchase that needs payment key info then waits
     * for its own requestPaymentInfo answer. A failed answer leaves that purchase unchanged, and
     * the callback still receives success.
     */
    public void requestPurchase(IJoypleResultCallback<IabInventory> callback) {
        IabInventory iabInventory = new IabInventory();
        queryPurchasesAsync(BillingClient.ProductType.INAPP, iabInventory);
        queryPurchasesAsync(BillingClient.ProductType.SUBS, iabInventory);

        for (APurchase purchase : iabInventory.getPurchases()) {
            if (!purchase.isNeedPaymentKeyInfo()) {
                continue;
            }

            final CountDownLatch countDownLatch = new CountDownLatch(1);
            JoypleIabAPI.requestPaymentInfo(purchase.getPaymentKey(),
                    result -> {
                        if (result.isSuccess()) {
                            purchase.setUserPurchaseData(result.getContent());
                        }
                        countDownLatch.countDown();
                    });
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        callback.onResult(JoypleResult.GetSuccessResult(iabInventory));
    }

    /**
     * Queries INAPP history only. Each record is wrapped with a null request item. A null record
     * list yields an empty success list, and a record that fails to parse is skipped.
     */
    public void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback) {
        mBillingClient.queryPurchaseHistoryAsync(
                QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, purchaseHistoryRecordList) -> {
                    int resultCode = billingResult.getResponseCode();
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        String msg = "queryPurchaseHistoryAsync() got an error response code : " + resultCode;
                        JoypleLogger.w(TAG + msg);

                        callback.onResult(JoypleResult.GetFailResult(resultCode, msg));
                        return;
                    }

                    List<APurchase> purchaseHistoryList = new ArrayList<>();
                    if (purchaseHistoryRecordList != null) {
                        for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                            JoypleLogger.i(TAG + BillingClient.ProductType.INAPP + " purchaseHistoryRecord Item Info : " + purchaseHistoryRecord.toString());
                            try {
                                APurchase iabPurchase = new GooglePurchase(null, BillingClient.ProductType.INAPP, purchaseHistoryRecord.getOriginalJson());
                                purchaseHistoryList.add(iabPurchase);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    callback.onResult(JoypleResult.GetSuccessResult(purchaseHistoryList));
                }
        );
    }

    /**
     * With details already cached, the purchase launches at once. Otherwise the details are
     * fetched first and the purchase launches with the newly cached entry. Each path sends its own
     * info log code, and a failed fetch reports -500.
     */
    public void buyItem(Activity activity, ARequestItem requestItem, JSONObject serverExtraData, final IJoypleResultCallback<APurchase> callback) {
        ProductDetails productDetails = mAvailableItems.get(requestItem.getProductId());
        if (productDetails == null) {
            List<String> productIdList = new ArrayList<>();
            productIdList.add(requestItem.getProductId());

            requestItemDetails(requestItem.isSubscription(), productIdList, result -> {
                if (result.isSuccess()) {
                    JoypleLogManager.GetInstance().sendInfoLog(LogInfo.LogSubType.JOYPLE, 4, requestItem.toString());
                    buyItem(activity, requestItem, mAvailableItems.get(requestItem.getProductId()), callback);
                }
                else {
                    callback.onResult(JoypleResult.GetFailResult(-500, "Item Info null"));
                }
            });
        }
        else {
            JoypleLogManager.GetInstance().sendInfoLog(LogInfo.LogSubType.JOYPLE, 3, requestItem.toString());
            buyItem(activity, requestItem, productDetails, callback);
        }
    }

    /**
     * INAPP purchases are consumed so they can be bought again; every other item type is
     * acknowledged. In both branches the callback, when given, receives success whatever the
     * response code is; the code is only logged.
     */
    public void consume(APurchase purchase, final IJoypleResultCallback<Void> callback) {
        if (purchase.getItemType().equals(BillingClient.ProductType.INAPP)) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getToken())
                            .build();

            ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    JoypleLogger.v(TAG + "Successful consume of productId : " + purchase.getProductId());
                }
                else {
                    JoypleLogger.v(TAG + "Google Error ( " + billingResult.getResponseCode() + " )");
                }

                if (callback != null) {
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            };

            mBillingClient.consumeAsync(consumeParams, listener);
        }
        else {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getToken())
                            .build();
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    JoypleLogger.v(TAG + "Successful acknowledge of productId : " + purchase.getProductId());
                }
                else {
                    JoypleLogger.v(TAG + "Google Error ( " + billingResult.getResponseCode() + " )");
                }

                if (callback != null) {
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            };

            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }

    /**
     * Fails with -3523 when no external purchases are held and with -3524 when productId has none.
     * Otherwise it asks JoypleIabAPI for a payment token, rebuilds the purchase from the stored
     * original JSON, and saves its receipt.
     */
    public void buyItemWithExternalPayment(final String externalProductId, final String userKey, String gamePurchaseSeq, final IJoypleResultCallback<APurchase> callback) {
        if (mExternalPaymentProductIDs.isEmpty()) {
            callback.onResult(JoypleResult.GetFailResult(-3523, "No external billing list"));
            return;
        }

        final ExternalPurchase externalPurchase = findExternalPayment(externalProductId);
        if (externalPurchase == null) {
            callback.onResult(JoypleResult.GetFailResult(-3524, ""));
            return;
        }

        final ARequestItem requestItem = new GoogleRequestItem(userKey, externalPurchase.getItemType(), externalProductId, gamePurchaseSeq);
        JoypleIabAPI.requestPaymentIabToken(requestItem, result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            try {
                final APurchase purchase = new GooglePurchase(requestItem, requestItem.getItemType(), externalPurchase.getOriginalJson());
                JoypleIabAPI.requestSaveReceipt(purchase, new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {
                        if (!result.isSuccess()) {
                            // When the save fails with an error code that BillingUtils.IsConsume
                            // accepts, the purchase is still dropped from the map and consumed so
                            // it is not offered again. The callback receives the failure either
                            // way.
                            if (BillingUtils.IsConsume(result.getErrorCode())) {
                                mExternalPaymentProductIDs.remove(requestItem.getProductId());
                                consume(purchase, null);
                            }

                            callback.onResult(JoypleResult.GetFailResult(result));
                            return;
                        }

                        JoypleLogger.d(TAG + "Google ExternalPurchase Save Recepit Success!");
                        // The entry is removed before consuming, so a repeated call for the same
                        // product fails with -3524 instead of saving twice.
                        mExternalPaymentProductIDs.remove(requestItem.getProductId());
                        GoogleIabService.this.consume(purchase, null);
                        callback.onResult(JoypleResult.GetSuccessResult(purchase));
                    }
                });
            } catch (JSONException ignored) {
            }
        });
    }

    /**
     * Scans a copy of the values and matches on each purchase's own product id. It returns the
     * first match, or null when nothing matches.
     */
    private ExternalPurchase findExternalPayment(String productId) {
        for (ExternalPurchase purchase : new ArrayList<>(mExternalPaymentProductIDs.values())) {
            if (productId.equals(purchase.getProductId())) {
                return purchase;
            }
        }
        return null;
    }

    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        JoypleLogger.d(TAG + "Google Billing New Flow");
        int resultCode = billingResult.getResponseCode();

        if (resultCode == BillingClient.BillingResponseCode.OK) {
            // With a null or empty list nothing is reported, and any stored request and callback
            // stay in place.
            if (purchases == null || purchases.isEmpty()) {
                return;
            }

            // Updates that arrive when no purchase is in flight are ignored.
            if (mRequestItem == null) {
                return;
            }

            try {
                // Only the first purchase in the list is examined.
                Purchase purchaseData = purchases.get(0);
                JoypleLogger.w(TAG + "purchase data " + purchaseData.toString());

                JSONObject iapData = new JSONObject(purchaseData.getOriginalJson());

                String productId = iapData.optString("productId");
                // An update for another product never reaches mPurchaseCallback. Its only effect
                // is the status notice when a recorded pending order becomes PURCHASED; the
                // in-flight request stays stored.
                if (!mRequestItem.getProductId().equals(productId)) {
                    if (purchaseData.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (mPendingPurchases.contains(purchaseData.getOrderId())) {
                            mPendingPurchases.remove(purchaseData.getOrderId());
                            JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.BILLING_GOOGLE_PENDING_SUCCESS);
                        }
                    }
                    return;
                }

                // A pending purchase is reported to the caller as failure -3522, and its order id
                // is kept so a later PURCHASED update for it can be noticed.
                if (purchaseData.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    mPendingPurchases.add(purchaseData.getOrderId());

                    if (mPurchaseCallback != null) {
                        mPurchaseCallback.onResult(JoypleResult.GetFailResult(-3522, "Pending Purchase!!"));
                    }
                    mRequestItem = null;
                    mPurchaseCallback = null;
                    return;
                }

                APurchase purchase = new GooglePurchase(null, mRequestItem.getItemType(), purchaseData.getOriginalJson());
                // When the purchase JSON yields an empty payment key or user key, the stored
                // request item is attached to the purchase.
                if (TextUtils.isEmpty(purchase.getPaymentKey()) || TextUtils.isEmpty(purchase.getUserKey())) {
                    purchase.setRequestItem(mRequestItem);
                }

                if (mPurchaseCallback != null) {
                    mPurchaseCallback.onResult(JoypleResult.GetSuccessResult(purchase));
                }
                mRequestItem = null;
                mPurchaseCallback = null;
            } catch (JSONException e) {
                JoypleLogger.e(TAG + "Failed to parse purchase data.");
                e.printStackTrace();

                if (mPurchaseCallback != null) {
                    mPurchaseCallback.onResult(JoypleResult.GetFailResult(-3502, "Failed to parse purchase data."));
                }
                mRequestItem = null;
                mPurchaseCallback = null;
            }
        }
        else if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            JoypleLogger.i(TAG + "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            // The library's USER_CANCELED code is replaced by 1 in the result given to the caller.
            resultCode = 1;

            String msg = "User canceled.";

            if (mPurchaseCallback != null) {
                mPurchaseCallback.onResult(JoypleResult.GetFailResult(resultCode, msg));
            }
            mRequestItem = null;
            mPurchaseCallback = null;
        }
        else {
            // Any other response code is passed through unchanged in a "Google Error" failure.
            JoypleLogger.w(TAG + "onPurchasesUpdated() got unknown resultCode: " + resultCode);
            String msg = "Google Error ( " + resultCode + " )";

            if (mPurchaseCallback != null) {
                mPurchaseCallback.onResult(JoypleResult.GetFailResult(resultCode, msg));
            }
            mRequestItem = null;
            mPurchaseCallback = null;
        }
    }

    /**
     * Each attempt schedules a fallback runnable and calls startIabService. Either a setup answer
     * (which removes the runnable) or the runnable firing leads to the next attempt. Nothing
     * happens while the client is ready or once 5 attempts have been made since the last
     * successful setup.
     */
    private void iabServiceRetry() {
        if (!mBillingClient.isReady()) {
            if (mRetryCount < 5) {
                mRetryCount++;
                // Exponential backoff between reconnect attempts
                long delayMillis = 3000 + (1000 * (long) Math.pow(2, mRetryCount));
                mRetryHandler.postDelayed(() -> {
                    if (!mBillingClient.isReady() && !mIsServiceConnected) {
                        iabServiceRetry();
                    }
                }, delayMillis);

                startIabService(result -> {
                    mRetryHandler.removeCallbacksAndMessages(null);

                    if (!result.isSuccess()) {
                        // A failed setup retries at once, and the retry count still stops the
                        // chain after the fifth attempt.
                        iabServiceRetry();
                        return;
                    }
                });
            }
        }
    }

    /**
     * Blocks until the listener counts down the latch. An error response adds nothing to the
     * inventory.
     */
    private void queryPurchasesAsync(String productType, IabInventory iabInventory) {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        long startTime = System.currentTimeMillis();
        PurchasesResponseListener listener = (billingResult, purchaseList) -> {
            JoypleLogger.i(TAG + "Querying purchases elapsed time ( " + productType + " ) : " + (System.currentTimeMillis() - startTime) + "ms");
            int resultCode = billingResult.getResponseCode();
            if (resultCode != BillingClient.BillingResponseCode.OK) {
                String msg = "queryPurchases() got an error response code : " + resultCode;
                JoypleLogger.w(TAG + msg);

                countDownLatch.countDown();
                return;
            }

            for (Purchase purchase : purchaseList) {
                try {
                    JoypleLogger.i(TAG + "inapp purchases Item Info : " + purchase.toString());
                    // Purchases that are not PURCHASED, pending ones included, are left out of the
                    // inventory.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }

                    APurchase iabPurchase = new GooglePurchase(null, productType, purchase.getOriginalJson());
                    // A purchase with an empty payment key becomes an external purchase. It is
                    // stored under its product id, replacing any earlier entry, and is also added
                    // to the inventory's external list.
                    if (iabPurchase.getPaymentKey().isEmpty()) {
                        ExternalPurchase externalPurchase = new ExternalPurchase(iabPurchase);
                        mExternalPaymentProductIDs.put(iabPurchase.getProductId(), externalPurchase);
                        iabInventory.addExternalPurchase(externalPurchase);
                    }
                    else {
                        iabInventory.addPurchase(iabPurchase);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            countDownLatch.countDown();
        };

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();

        mBillingClient.queryPurchasesAsync(queryPurchasesParams, listener);
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void buyItem(Activity activity, ARequestItem requestItem, ProductDetails productDetails, IJoypleResultCallback<APurchase> callback) {
        BillingFlowParams.ProductDetailsParams productDetailsParams = null;
        if (requestItem.isSubscription()) {
            // Subscriptions use the first offer's token, or "" when the product has no offers.
            String offerToken = "";
            if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
                offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            }
            productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken)
                    .build();
        } else {
            productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build();
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(productDetailsParams);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(requestItem.getUserKey())
                .setObfuscatedProfileId(requestItem.getPaymentKey())
                .build();

        JoypleLogManager.GetInstance().sendInfoLog(LogInfo.LogSubType.JOYPLE, 5, requestItem.toString());
        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);

        int resultCode = billingResult.getResponseCode();
        // A failed launch is reported at once and leaves any stored request and callback
        // unchanged.
        if (resultCode != BillingClient.BillingResponseCode.OK) {
            callback.onResult(JoypleResult.GetFailResult(resultCode, "Google Error ( " + resultCode + " )"));
            return;
        }

        // The request and callback are stored only after a successful launch, so that
        // onPurchasesUpdated can send the result to this caller.
        mRequestItem = requestItem;
        mPurchaseCallback = callback;
    }
}
