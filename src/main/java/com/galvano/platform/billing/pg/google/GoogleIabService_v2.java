/*
 * Adapts Google Play Billing to the platform's in-app billing interface: it connects a
 * BillingClient, fetches product details, lists owned purchases, runs the purchase flow, and
 * acknowledges and consumes purchases. Requests go through executeServiceRequest, which runs them
 * on a worker thread or reconnects first, and most results come back through the library's async
 * listeners and then the caller's result callback. A purchase started by buyItem holds a
 * single-operation flag and stores the requested item and callback in fields; the library later
 * reports the outcome to onPurchasesUpdated, which ends the flow and clears them. A record saved
 * in GoogleLocalDataManager before each purchase lets requestPurchase and handlePurchase finish
 * purchases that were left unacknowledged or pending. Purchases found with no matching record and
 * no order ID are kept in a map for buyItemWithExternalPayment to settle later.
 */
package com.galvano.platform.billing.pg.google;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.IabExternalPurchase;
import com.galvano.platform.billing.IabInventory;
import com.galvano.platform.billing.IabPurchase;
import com.galvano.platform.billing.IabSkuDetails;
import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.JoypleInAppItem;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.billing.pg.google.v2.GoogleLocalDataInfo;
import com.galvano.platform.billing.pg.google.v2.GoogleLocalDataManager;
import com.galvano.platform.common.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;
import com.galvano.platform.common.JoypleThreadManager;
import com.galvano.platform.common.internal.JoypleStatusManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the BillingClient's PurchasesUpdatedListener in the constructor, so every
 * purchase-flow outcome arrives at onPurchasesUpdated on this instance.
 */
public class GoogleIabService_v2 implements IIabService, PurchasesUpdatedListener {
    private static final String TAG = JoypleUtil.GetClassTagName(GoogleIabService_v2.class);
    /**
     * Built once in the constructor and set to null by stopIabService after endConnection.
     */
    private BillingClient mBillingClient;
    /**
     * True only between a setup that finished with OK and the next disconnect callback;
     * executeServiceRequest reconnects when it is false.
     */
    private boolean mIsServiceConnected;
    /**
     * Guards mAsyncInProgress and mAsyncOperation, which together let only one item-detail batch
     * or purchase flow run at a time; see flagStartAsync.
     */
    private final Object mAsyncInProgressLock = new Object();
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    /**
     * Stays -1 until the first setup finishes, then holds the last setup response code, where 0 is
     * the library's OK.
     */
    private int mBillingClientResponseCode = -1;
    /**
     * Purchases found without a local record and with an empty order ID, keyed by product ID
     * (SKU); a later entry for the same SKU replaces the earlier one.
     */
    private HashMap<String, IabExternalPurchase> mExternalPaymentProductIDs = new HashMap<>();
    private Activity mActivity;
    /**
     * Callback of the purchase flow in progress; it is non-null only from purchaseFlow launching
     * the flow until endPurchaseFlow, and checkInappBilling uses that to tell a flow started here
     * from other purchase updates.
     */
    private JoypleResultCallback<IabPurchase> mPurchaseCallback;
    /**
     * Device memory in megabytes, read once in the constructor; 0 when it could not be read.
     */
    private long mTotalRAM = 0;
    /**
     * Item of the purchase flow in progress, paired with mPurchaseCallback and read by
     * onPurchasesUpdated and handlePurchase.
     */
    private JoypleInAppItem mRequestItem;
    private final Object mReauestItemDetailsLock = new Object();
    /**
     * Batch state for queryItemDetailsWithParallel: the number of group callbacks received, the
     * last non-zero error code, the number of groups, and the queue collecting each group's
     * results.
     */
    private AtomicInteger mGetItemInfoCnt;
    private AtomicInteger mRequestResponseCode;
    private int mRequestItemInfoSize = 0;
    private BlockingQueue<List<IabSkuDetails>> mReceviceItemList;

    public GoogleIabService_v2(Activity activity) {
        mActivity = activity;
        // The library needs pending purchases enabled before build; with it, purchases in PENDING
        // state reach handlePurchase through onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // The local purchase records are read and written by purchase flows and purchase queries,
        // so the manager is initialized before any request can run.
        GoogleLocalDataManager.getInstance().initialize(mActivity);
        ActivityManager actManager = (ActivityManager) activity.getSystemService(activity.ACTIVITY_SERVICE);
        if (actManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                // totalMem is in bytes; dividing by 1048576 gives megabytes, so a 4 GiB device
                // gives 4096, which enableParallelItemDetal compares against 2100.
                mTotalRAM = memInfo.totalMem / 1048576L;
            } else {
                // MemoryInfo.totalMem exists only from API 16, so older devices keep 0 and never
                // get parallel detail queries.
                mTotalRAM = 0;
            }
        }
    }

    @Override
    public boolean isIabServiceInitialized() {
        // Both checks are needed: the response code records the last setup result, while the flag
        // also drops to false when the service disconnects.
        return (mBillingClientResponseCode == BillingClient.BillingResponseCode.OK) && mIsServiceConnected;
    }

    @Override
    public void startIabService(final JoypleResultCallback<Void> callback) {
        Runnable executeOnSuccess = new Runnable()
        {
            @Override
            public void run() {
                // Reports the outcome of the connection attempt; the library's OK is 0, and any
                // other setup code is passed back as the error code.
                if (mBillingClientResponseCode == 0) {
                    callback.onResult(JoypleResult.getSuccessResult());
                } else {
                    callback.onResult(JoypleResult.getFailResult(mBillingClientResponseCode, "Google Error ( " + mBillingClientResponseCode + " )"));
                }
            }
        };
        // The runnable runs once, after setup finishes, whatever its result; a later disconnect
        // does not call it.
        startServiceConnection(executeOnSuccess);
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                // Every setup result, success or not, replaces the stored code; the connected flag
                // is only set here and is cleared by the disconnect callback.
                mBillingClientResponseCode = billingResult.getResponseCode();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                }
                // Runs the waiting work whether or not setup succeeded, on the thread that
                // delivered the setup callback rather than the thread manager.
                if (executeOnSuccess != null) {
                    executeOnSuccess.run();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag changes; the next executeServiceRequest sees it and reconnects.
                mIsServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        // Connected requests run on the shared thread manager, off the caller's thread; this
        // matters for requestPurchase, which makes the synchronous queryPurchases call and waits
        // on a latch.
        if (mIsServiceConnected) {
            JoypleThreadManager.getInstance().execute(runnable);
        } else {
            // If billing service was disconnected, we try to reconnect 1 time
            startServiceConnection(runnable);
        }
    }

    @Override
    public void stopIabService() {
        JoypleLogger.d(TAG + "Destroying GoogleIabService.");
        // endConnection is only called on a ready client; a client that is not ready is left as is
        // and keeps its reference.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false: the billing library reports purchase results through onPurchasesUpdated,
        // not through activity results.
        return false;
    }

    @Override
    public void requestItemDetails(boolean isSubscription, List<String> iapList, JoypleResultCallback<List<IabSkuDetails>> callback) {
        // Large lists on capable devices are split into groups of 20 and queried concurrently; all
        // others go out as one request.
        if (enableParallelItemDetal(iapList)) {
            queryItemDetailsWithParallel(isSubscription, iapList, callback);
        } else {
            queryItemDetailsWithSerial(isSubscription, iapList, callback);
        }
    }

    private boolean enableParallelItemDetal(List<String> iapList) {
        // Lists of 20 or fewer always go serially, since they fit in a single group anyway.
        if (iapList != null && iapList.size() <= 20) { return false; }
        // Devices whose manufacturer string contains the name checked here always take the serial
        // path, whatever their memory.
        if (Build.MANUFACTURER.toLowerCase().contains("huawei")) { return false; }
        JoypleLogger.w(TAG + "Memory : " + mTotalRAM);
        // At most 2100 MB, including the 0 recorded when memory could not be read, stays serial;
        // only lists over 20 items on other devices with more memory take the parallel path.
        if (mTotalRAM <= 2100) { return false; }
        return true;
    }

    private void queryItemDetailsWithParallel(final boolean isSubscription, final List<String> iapList, final JoypleResultCallback<List<IabSkuDetails>> callback) {

        try {
            // Only the parallel path takes the single-operation flag; the serial path and each
            // group query inside it run without it. If a purchase or another batch holds the flag,
            // the caller gets the exception's error code at once.
            flagStartAsync("queryItemDetails");
        } catch (IabAsyncInProgressException e) {
            callback.onResult(JoypleResult.getFailResult(e.getErrorCode(), e.getErrorMessage()));
            return;
        }

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                JoypleLogger.w(TAG + "Start ");
                ArrayList<ArrayList<String>> itemLists = new ArrayList<>();
                int groupSizeForOneThread = 20;
                // Worked example for 45 SKUs: divideSize is 2 and leaveSize 5, so the groups are
                // items 0-19, 20-39 and 40-44, three groups in total.
                int divideSize = iapList.size() / groupSizeForOneThread;
                int leaveSize = iapList.size() % groupSizeForOneThread;
                for (int i = 0; i < divideSize; i++) {
                    ArrayList<String> arrays = new ArrayList<>();
                    for (String item : iapList.subList(i * groupSizeForOneThread, (i * groupSizeForOneThread) + groupSizeForOneThread)) {
                        arrays.add(item);
                    }
                    itemLists.add(arrays);
                }
                // The remainder group is only added when the size is not a multiple of 20, so 40
                // SKUs give exactly two groups.
                if (leaveSize != 0) {
                    ArrayList<String> arrays = new ArrayList<>();
                    for (String item : iapList.subList(divideSize * groupSizeForOneThread, (divideSize * groupSizeForOneThread) + leaveSize)) {
                        arrays.add(item);
                    }
                    itemLists.add(arrays);
                }
                int cnt = 0;
                // Batch state is reset before any group starts, and the queue's capacity equals
                // the group count, so each group's single put finds room and does not block.
                mRequestItemInfoSize = itemLists.size();
                mGetItemInfoCnt = new AtomicInteger(0);
                mRequestResponseCode = new AtomicInteger(0);
                mReceviceItemList = new ArrayBlockingQueue<List<IabSkuDetails>>(mRequestItemInfoSize);
                for (ArrayList<String> itemList : itemLists) {
                    cnt++;
                    JoypleLogger.w(TAG + "Run ItemDetail Thread Cnt : " + cnt);
                    // Each group goes through the serial query, so each has its own async request
                    // and their callbacks may finish in any order.
                    queryItemDetailsWithSerial(isSubscription, itemList, new JoypleResultCallback<List<IabSkuDetails>>() {
                        @Override
                        public void onResult(JoypleResult<List<IabSkuDetails>> result) {
                            if (!result.isSuccess()) {
                                JoypleLogger.w(TAG + "Error : " + result.getErrorCode());
                                // An error from any group marks the whole batch as failed; if
                                // several fail, the code kept is from the last one to report.
                                mRequestResponseCode.set(result.getErrorCode());
                            } else {
                                // A successful result with no content counts toward the total but
                                // adds no items.
                                if (result.getContent() == null) {
                                    JoypleLogger.w(TAG + "Error : " + result.getErrorCode());
                                } else {
                                    JoypleLogger.w(TAG + "가져온 아이템 갯수 : " + result.getContent().size());
                                    try {
                                        mReceviceItemList.put(result.getContent());
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Every callback, failed or not, bumps the counter, so the batch
                            // completes once all groups have answered; with 3 groups, the callback
                            // that makes the total 3 delivers the combined result.
                            int total = mGetItemInfoCnt.incrementAndGet();
                            JoypleLogger.w(TAG + "total : " + total);
                            if (total == mRequestItemInfoSize) {
                                if (mRequestResponseCode.get() != 0) {
                                    // The queue is dropped and the flag released before the caller
                                    // is called, so the caller may start another batch or purchase
                                    // from inside its callback.
                                    mReceviceItemList = null;
                                    flagEndAsync();
                                    callback.onResult(JoypleResult.getFailResult(mRequestResponseCode.get(), "Google Error ( " + mRequestResponseCode.get() + " )"));
                                } else {
                                    List<IabSkuDetails> list = new ArrayList<>();
                                    // Results are merged in the order the groups answered, not in
                                    // the order of the input list.
                                    while (!mReceviceItemList.isEmpty()) {
                                        list.addAll(mReceviceItemList.poll());
                                    }
                                    mReceviceItemList = null;
                                    flagEndAsync();
                                    callback.onResult(JoypleResult.getSuccessResult(list));
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void queryItemDetailsWithSerial(final boolean isSubscription, final List<String> iapList, final JoypleResultCallback<List<IabSkuDetails>> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // The type decides which catalog the library searches; subscriptions and one-time
                // products are queried separately.
                params.setSkusList(iapList);
                if (isSubscription) {
                    params.setType(BillingClient.SkuType.SUBS);
                } else {
                    params.setType(BillingClient.SkuType.INAPP);
                }

                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // 0 is the library's OK; any other code becomes the error code of the
                        // result, with no partial list.
                        if (billingResult.getResponseCode() != 0) {
                            callback.onResult(JoypleResult.getFailResult(billingResult.getResponseCode(), "Google Error ( " + billingResult.getResponseCode() + " )"));
                            return;
                        }

                        List<IabSkuDetails> iabSkuDetails = new ArrayList<IabSkuDetails>();
                        // A null list from the library gives an empty successful result; a detail
                        // whose JSON fails to parse is left out and the rest are returned.
                        if (skuDetailsList != null) {
                            for (SkuDetails skuDetail : skuDetailsList) {
                                try {
                                    iabSkuDetails.add(new IabSkuDetails(skuDetail.getType(), skuDetail.getOriginalJson()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        callback.onResult(JoypleResult.getSuccessResult(iabSkuDetails));
                    }
                });
            }
        });

    }

    @Override
    public void requestPurchase(final JoypleResultCallback<IabInventory> callback) {
        // The whole scan runs inside one request, and the callback is called once, after both
        // queries and every local-record check are done.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // queryPurchases is synchronous, so this runnable blocks until the in-app
                // purchases are returned.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                long elapsedMilliseconds = System.currentTimeMillis() - time;
                JoypleLogger.i(TAG + "Querying purchases inapp elapsed time: " + elapsedMilliseconds + "ms");
                if (purchasesResult.getResponseCode() != 0) {
                    String errorMessage = "queryPurchases() got an error response code : " + purchasesResult.getResponseCode();
                    JoypleLogger.w(TAG + errorMessage);
                    callback.onResult(JoypleResult.getFailResult(purchasesResult.getResponseCode(), errorMessage));
                    return;
                }

                IabInventory inventory = new IabInventory();
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    try {
                        JoypleLogger.i(TAG + "Not Consume purchases Item Info : " + purchase.toString());
                        // Only PURCHASED items are considered; PENDING ones are left out of the
                        // inventory here.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (purchase.isAcknowledged()) {
                                // An acknowledged purchase with an order ID is complete on the
                                // store side and is returned as is.
                                if (!purchase.getOrderId().isEmpty()) {
                                    IabPurchase iabPurchase = new IabPurchase();
                                    iabPurchase.setGoogle(BillingClient.SkuType.INAPP, purchase.getOriginalJson(), purchase.getSignature());
                                    inventory.addPurchase(iabPurchase);
                                    continue;
                                }
                                // An acknowledged purchase without an order ID but with a
                                // developer payload gets a custom order ID of the form
                                // paymentKey.userKey from the parsed purchase, so payment key P1
                                // and user key U9 give P1.U9.
                                if (!purchase.getDeveloperPayload().isEmpty()) {
                                    IabPurchase iabPurchase = new IabPurchase();
                                    iabPurchase.setGoogle(BillingClient.SkuType.INAPP, purchase.getOriginalJson(), purchase.getSignature());
                                    String randomOrderId = iabPurchase.getPaymentKey() + "." + iabPurchase.getUserKey();
                                    iabPurchase.setCustomOrderId(randomOrderId);
                                    inventory.addPurchase(iabPurchase);
                                    continue;
                                }
                            }
                            // Unacknowledged purchases, and acknowledged ones with neither order
                            // ID nor payload, are resolved against the local records; this call
                            // blocks until that check finishes.
                            checkInAppLocalData(purchase, inventory);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Check for item Sub Subscriptions.
                //  - If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    // Measured from the same start as the in-app query, so this is the time for
                    // both queries together.
                    elapsedMilliseconds = System.currentTimeMillis() - time;
                    JoypleLogger.i(TAG + "Querying purchases subs elapsed time: " + elapsedMilliseconds + "ms");
                    // A failed subscription query is only logged; the in-app results are still
                    // returned as a success.
                    if (subscriptionPurchases.getResponseCode() != 0 || subscriptionPurchases.getPurchasesList() == null) {
                        JoypleLogger.e(TAG + "Got an error response trying to query subscription purchases");
                    } else {
                        for (Purchase purchase : subscriptionPurchases.getPurchasesList()) {
                            try {
                                JoypleLogger.i(TAG + "Subscription purchases Item Info : " + purchase.toString());
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    // Acknowledged subscriptions go straight to the inventory,
                                    // whatever their order ID.
                                    if (purchase.isAcknowledged()) {
                                        IabPurchase iabPurchase = new IabPurchase();
                                        iabPurchase.setGoogle(BillingClient.SkuType.SUBS, purchase.getOriginalJson(), purchase.getSignature());
                                        inventory.addPurchase(iabPurchase);
                                    } else {
                                        // 완료 처리(Acknowledge) 처리 하지 못했을 경우
                                        checkInAppLocalData(purchase, inventory);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // A non-empty external map, which may still hold entries from earlier calls,
                // raises a status notice before the inventory is returned.
                if (mExternalPaymentProductIDs.size() > 0) {
                    JoypleStatusManager.getInstance().notityStatus(JoypleStatusManager.Status.BILLING_EXTERNAL_PURCHASE);
                }

                callback.onResult(JoypleResult.getSuccessResult(inventory));
            }
        });
    }

    private void checkInAppLocalData(final Purchase purchase, final IabInventory inv) {
        try {
            // Blocks the calling thread until the local-data callback, or the acknowledge it
            // starts, counts the latch down; requestPurchase relies on this so that inv is
            // complete before its callback runs.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            GoogleLocalDataManager.getInstance().getPurcaseLocalData(new JoypleResultCallback<List<GoogleLocalDataInfo>>() {
                @Override
                public void onResult(JoypleResult<List<GoogleLocalDataInfo>> result) {
                    boolean isFind = false;
                    // Records are matched by product ID, and only the first match is used; the
                    // loop breaks right after starting its acknowledge.
                    for (final GoogleLocalDataInfo googleLocalDataInfo : result.getContent()) {
                        if (purchase.getSku().equals(googleLocalDataInfo.getProductID())) {
                            isFind = true;
                            // Acknowledges with the item saved before the purchase flow, so the
                            // result carries that item's payment and user keys.
                            inappBillingResult(googleLocalDataInfo.getRequestInappItem(), purchase, new JoypleResultCallback<IabPurchase>() {
                                @Override
                                public void onResult(JoypleResult<IabPurchase> result) {
                                    // A failed acknowledge consumes the purchase instead of
                                    // returning it in the inventory.
                                    if (!result.isSuccess()) {
                                        try {
                                            JoypleLogger.d(TAG + "test google responseCode : " + result.getErrorCode());
                                            IabPurchase iabPurchase = new IabPurchase();
                                            iabPurchase.setGoogle(BillingClient.SkuType.INAPP, purchase.getOriginalJson(), purchase.getSignature());
                                            consume(iabPurchase, null);
                                        } catch (JSONException e) {
                                            // JSON 파싱할 때 에러가 났을때 없어 에러 처리 하지 않음
                                        }
                                    } else {
                                        inv.addPurchase(result.getContent());
                                    }
                                    // The local record is deleted whether the acknowledge failed
                                    // or succeeded, and only then is the latch released.
                                    GoogleLocalDataManager.getInstance().deletePurchaseData(googleLocalDataInfo);
                                    countDownLatch.countDown();
                                }
                            });
                            break;
                        }
                    }

                    if (!isFind) {
                        // With no matching record, an empty order ID marks the purchase as
                        // external and saves it for buyItemWithExternalPayment; one with an order
                        // ID is consumed and not returned.
                        if (purchase.getOrderId().isEmpty()) {
                            mExternalPaymentProductIDs.put(purchase.getSku(), new IabExternalPurchase(purchase.getSku(), BillingClient.SkuType.INAPP, purchase.getOriginalJson()));
                        } else {
                            try {
                                IabPurchase iabPurchase = new IabPurchase();
                                iabPurchase.setGoogle(BillingClient.SkuType.INAPP, purchase.getOriginalJson(), purchase.getSignature());
                                consume(iabPurchase, null);
                            } catch (JSONException e) {
                                // JSON 파싱할 때 에러가 났을때 없어 에러 처리 하지 않음
                            }
                        }
                        // Counts down only on the no-match path; on the match path the acknowledge
                        // callback does it.
                        countDownLatch.countDown();
                    }

                    return;
                }
            });
            countDownLatch.await();
            return;
        } catch (Exception e) {

        }
    }

    // Workflow to buy an item for real money
    @Override
    public void buyItem(Activity activity,
                        final JoypleInAppItem item,
                        JSONObject customPGData,
                        final JoypleResultCallback<IabPurchase> callback) {
        try {
            // The flag is held for the whole purchase and released either in this method's
            // callbacks on a failure or in endPurchaseFlow after the library reports the outcome.
            flagStartAsync("launchPurchaseFlow");
        } catch (IabAsyncInProgressException e) {
            callback.onResult(JoypleResult.getFailResult(e.getErrorCode(), e.getErrorMessage()));
            return;
        }

        // Subscriptions are checked against owned purchases first; one-time items pass straight to
        // purchaseFlow.
        checkSubsPurchase(item, new JoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    flagEndAsync();
                    callback.onResult(JoypleResult.getFailResult(result));
                    return;
                }
                purchaseFlow(item, new JoypleResultCallback<IabPurchase>() {
                    @Override
                    public void onResult(JoypleResult<IabPurchase> result) {
                        // A success result comes from handlePurchase, which calls endPurchaseFlow
                        // itself, so only failures release the flag here; releasing it twice just
                        // clears it again.
                        if (!result.isSuccess()) {
                            flagEndAsync();
                        }
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    private void checkSubsPurchase(final JoypleInAppItem item, final JoypleResultCallback<Void> callback) {
        // Only the exact INAPP type skips the check; any other type, subscriptions included, runs
        // a full purchase query.
        if (item.getItemType().equals(BillingClient.SkuType.INAPP)) {
            callback.onResult(JoypleResult.getSuccessResult());
        } else {
            // requestPurchase does not touch the single-operation flag, so it can run while
            // buyItem holds it.
            requestPurchase(new JoypleResultCallback<IabInventory>() {
                @Override
                public void onResult(JoypleResult<IabInventory> result) {
                    if (!result.isSuccess()) {
                        callback.onResult(JoypleResult.getFailResult(result));
                        return;
                    }

                    IabInventory inv = result.getContent();
                    boolean isSuccess = true;
                    if (inv != null && inv.getPurchases() != null) {
                        for (IabPurchase iabPurchase : inv.getPurchases()) {
                            // A subscription for this product held by a different user blocks the purchase
                            if (iabPurchase.getItemType().equals(BillingClient.SkuType.SUBS)) {
                                if (iabPurchase.getProductId().equals(item.getProductId())) {
                                    // A subscription for the same product owned by the logged-in
                                    // user passes this check.
                                    if (!iabPurchase.getUserKey().equals(Profile.getLoginUserKey())) {
                                        JoypleLogger.d(TAG+"Purchase Data : "+iabPurchase.toString());
                                        isSuccess = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (!isSuccess) {
                        callback.onResult(JoypleResult.getFailResult(-3421,"You already own a subscription product."));
                        return;
                    }

                    callback.onResult(JoypleResult.getSuccessResult());
                }
            });
        }
    }

    private void purchaseFlow(final JoypleInAppItem item, final JoypleResultCallback<IabPurchase> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Details are fetched again for this one product because launchBillingFlow takes a
                // SkuDetails object, not a product ID.
                List<String> skuList = new ArrayList<String>();
                skuList.add(item.getProductId());
                final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList);
                params.setType(item.getItemType());

                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() != 0) {
                            callback.onResult(JoypleResult.getFailResult(billingResult.getResponseCode(), "Google Error ( " + billingResult.getResponseCode() + " )"));
                            return;
                        } else {
                            // An empty list means the store returned no details for this product;
                            // the error code used is 4, the library's ITEM_UNAVAILABLE value.
                            if (skuDetailsList.size() == 0) {
                                callback.onResult(JoypleResult.getFailResult(4, "Google Error ( " + 4 + " )"));
                                return;
                            }
                            // Fields are set before launching because the outcome arrives later at
                            // onPurchasesUpdated, which reads them; only buyItem calls this
                            // method, and its flag keeps a second flow from overwriting them.
                            mRequestItem = item;
                            mPurchaseCallback = callback;
                            // The saved record holds the requested item, so a purchase that is not
                            // acknowledged in this flow can later be matched by product ID in
                            // checkInAppLocalData.
                            GoogleLocalDataInfo info = GoogleLocalDataInfo.newBuilder().joypleInAppItem(mRequestItem).build();
                            GoogleLocalDataManager.getInstance().savePurcaseData(info);

                            BillingFlowParams.Builder billingBuilder = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0));
                            // Launches the store's purchase screen on the activity given to the
                            // constructor, not the one passed to buyItem.
                            mBillingClient.launchBillingFlow(mActivity, billingBuilder.build());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void consume(final IabPurchase purchase, final JoypleResultCallback<Void> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams.Builder consumeBuilder = ConsumeParams.newBuilder();
                // Consumes by purchase token; a null callback is allowed and the result is then
                // dropped, which is how every internal caller uses it.
                consumeBuilder.setPurchaseToken(purchase.getToken());
                mBillingClient.consumeAsync(consumeBuilder.build(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        if (billingResult.getResponseCode() != 0) {
                            if (callback != null) {
                                callback.onResult(JoypleResult.getFailResult(billingResult.getResponseCode(), "Google Error ( " + billingResult.getResponseCode() + " )"));
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(JoypleResult.getSuccessResult());
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void buyItemWithExternalPayment(String productKey,
                                           String paymentKey,
                                           String userKey,
                                           final JoypleResultCallback<IabPurchase> callback) {
        // Only purchases collected by an earlier requestPurchase can be settled here, so an empty
        // map fails at once.
        if (mExternalPaymentProductIDs.size() == 0) {
            callback.onResult(JoypleResult.getFailResult(-3523, "No external billing list"));
            return;
        }

        IabExternalPurchase findIabExternalPurchase = null;
        ArrayList<IabExternalPurchase> list = new ArrayList<IabExternalPurchase>(mExternalPaymentProductIDs.values());
        // The list is a copy of the map's values, and the first entry whose product ID equals
        // productKey is used.
        for (IabExternalPurchase iabExternalPurchase : list) {
            if (productKey.equals(iabExternalPurchase.getProductId())) {
                findIabExternalPurchase = iabExternalPurchase;
                break;
            }
        }

        if (findIabExternalPurchase == null) {
            callback.onResult(JoypleResult.getFailResult(-3524, ""));
            return;
        }

        final JoypleInAppItem finalRequestInAppItem = JoypleInAppItem.createJoypleInAppItem(paymentKey, findIabExternalPurchase.getItemType(), productKey, productKey, 0, userKey);
        final IabExternalPurchase finalFindIabExternalPurchase = findIabExternalPurchase;
        // Asks for a payment key for this item through the billing API; the payment_key field of
        // the response replaces the key passed in.
        JoypleIabAPI.requestPaymentIabToken(finalRequestInAppItem, new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.getFailResult(result));
                } else {
                    JoypleLogger.d("[buyItemWithExternalPayment]requestPaymentIabToken onSuccessEvent");
                    finalRequestInAppItem.setPaymentKey(result.getContent().optString("payment_key"));

                    try {
                        // A Purchase is rebuilt from the stored original JSON with an empty
                        // signature, then acknowledged the same way as a normal flow.
                        inappBillingResult(finalRequestInAppItem, new Purchase(finalFindIabExternalPurchase.getOriginalJson(), ""), new JoypleResultCallback<IabPurchase>() {
                            @Override
                            public void onResult(JoypleResult<IabPurchase> result) {
                                if (!result.isSuccess()) {
                                    callback.onResult(result);
                                } else {
                                    final IabPurchase iabPurchase = result.getContent();
                                    JoypleIabAPI.requestSaveReceipt(iabPurchase, new JoypleResultCallback<JSONObject>() {
                                        @Override
                                        public void onResult(JoypleResult<JSONObject> result) {
                                            if (!result.isSuccess()) {
                                                callback.onResult(JoypleResult.getFailResult(result));
                                            } else {
                                                JoypleLogger.d(TAG+"Google ExternalPurchase Save Recepit Success!");
                                                // After the receipt is saved the entry is removed by
                                                // product ID, which is the map's key, and the
                                                // purchase is consumed without waiting for the
                                                // result.
                                                mExternalPaymentProductIDs.remove(finalRequestInAppItem.getProductId());
                                                consume(iabPurchase, null);
                                                callback.onResult(JoypleResult.getSuccessResult(iabPurchase));
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } catch (JSONException e) {
                        callback.onResult(JoypleResult.getFailResult(-3502, "Failed to parse purchase data."));
                    }
                }
            }
        });
    }

    private void endPurchaseFlow(boolean isSuccess) {
        // The local record is deleted by payment key only when isSuccess is true; every caller in
        // onPurchasesUpdated passes true, and handlePurchase passes the acknowledge result.
        if (mRequestItem != null && isSuccess) {
            GoogleLocalDataManager.getInstance().deletePurchaseData(mRequestItem.getPaymentKey());
        }

        // Clearing the callback makes later purchase updates take the local-record path in
        // handlePurchase, and releasing the flag lets the next buyItem start.
        mPurchaseCallback = null;
        mRequestItem = null;
        flagEndAsync();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // An OK response with no purchases still ends the flow as a failure with code -3508.
            if (purchases == null || purchases.size() == 0) {
                if (mPurchaseCallback != null)
                    mPurchaseCallback.onResult(JoypleResult.getFailResult(-3508, "IAB returned null purchaseData"));

                endPurchaseFlow(true);
            } else {
                // Only the first purchase of the update is handled; one flow buys one product.
                handlePurchase(purchases.get(0));
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            JoypleLogger.i(TAG + "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            // The record saved by purchaseFlow is removed by product ID, since no purchase exists
            // to finish later.
            GoogleLocalDataManager.getInstance().deletePurchaseDataWithProductID(mRequestItem.getProductId());
            responseCode = 1;

            if (mPurchaseCallback != null)
                mPurchaseCallback.onResult(JoypleResult.getFailResult(responseCode, "User canceled."));

            endPurchaseFlow(true);
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            responseCode = 7;
            if (mPurchaseCallback != null)
                mPurchaseCallback.onResult(JoypleResult.getFailResult(responseCode, "ITEM ALREADY OWNED"));

            endPurchaseFlow(true);
        } else {
            String errorMessage = "Google Error ( " + responseCode + " )";
            // Any other code is reported as -3508, with the store's own code kept only in the
            // message.
            responseCode = -3508;
            if (mPurchaseCallback != null)
                mPurchaseCallback.onResult(JoypleResult.getFailResult(responseCode, errorMessage));

            endPurchaseFlow(true);
        }
    }

    private void handlePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // A purchase that matches the flow in progress is acknowledged with the requested item
            // and reported to the stored callback.
            if (checkInappBilling(purchase)) {
                inappBillingResult(mRequestItem, purchase, new JoypleResultCallback<IabPurchase>() {
                    @Override
                    public void onResult(JoypleResult<IabPurchase> result) {
                        mPurchaseCallback.onResult(result);
                        endPurchaseFlow(result.isSuccess());
                    }
                });
            } else {
                JoypleLogger.d(TAG+"외부 Google Purchase Success : "+purchase.toString());
                // Any other completed purchase, including one that arrives while no flow from this
                // instance is in progress, is matched to local records by order ID, and each
                // matching record is acknowledged and saved.
                GoogleLocalDataManager.getInstance().getPurcaseLocalData(new JoypleResultCallback<List<GoogleLocalDataInfo>>() {
                    @Override
                    public void onResult(JoypleResult<List<GoogleLocalDataInfo>> result) {
                        for(GoogleLocalDataInfo localInfo : result.getContent()) {
                            JoypleLogger.d(TAG+"Google Local Data : "+localInfo);
                            if(localInfo.getOrderID().equals(purchase.getOrderId())){
                                pendingBillingFinish(localInfo);
                            }
                        }
                    }
                });
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            JoypleLogger.d(TAG+"PENDING Purchase : "+purchase.toString());
            // The record saved before the flow is replaced with one that also holds the pending
            // purchase, so pendingBillingFinish can later acknowledge it with the saved token and
            // payload.
            GoogleLocalDataManager.getInstance().deletePurchaseData(mRequestItem.getPaymentKey());
            GoogleLocalDataInfo info = GoogleLocalDataInfo.newBuilder().joypleInAppItem(mRequestItem).googlePurchase(purchase).build();
            GoogleLocalDataManager.getInstance().savePurcaseData(info);
            if (mPurchaseCallback != null) {
                // A pending purchase ends the flow for the caller as a failure with code -3522.
                mPurchaseCallback.onResult(JoypleResult.getFailResult(-3522, "PENDING Purchase!!"));
            }
            endPurchaseFlow(true);
        }
    }

    private void pendingBillingFinish(final GoogleLocalDataInfo googleLocalDataInfo) {

        JoypleLogger.d(TAG+"pending finish start");
        // Acknowledges with the token and developer payload of the stored pending purchase; a
        // failed acknowledge, receipt save or JSON parse returns quietly and leaves the local
        // record in place.
        AcknowledgePurchaseParams.Builder params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(googleLocalDataInfo.getGooglePurchase().getPurchaseToken()).setDeveloperPayload(googleLocalDataInfo.getGoogleDeveloperPayload());
        mBillingClient.acknowledgePurchase(params.build(), new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) { return; }

                try {
                    final IabPurchase iabPurchase = new IabPurchase();
                    iabPurchase.setGooglePending(googleLocalDataInfo.getGooglePurchase().getOriginalJson(), googleLocalDataInfo.getGooglePurchase().getSignature(), googleLocalDataInfo.getGoogleDeveloperPayload());
                    JoypleIabAPI.requestSaveReceipt(iabPurchase, new JoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            if (!result.isSuccess()) {
                                return;
                            } else {
                                JoypleLogger.d(TAG + "Google Pending Purchase Save Recepit Success!");
                                // Only after the receipt is saved is the purchase consumed and its
                                // record deleted, then the status manager announces the finished
                                // pending purchase.
                                consume(iabPurchase, null);
                                GoogleLocalDataManager.getInstance().deletePurchaseData(googleLocalDataInfo);
                                JoypleStatusManager.getInstance().notityStatus(JoypleStatusManager.Status.BILLING_GOOGLE_PENDING_SUCCESS);
                            }
                        }
                    });
                } catch (JSONException e) {

                }
            }
        });
    }

    private boolean checkInappBilling(Purchase purchase) {
        // A null callback means no flow from this instance is waiting, so the purchase cannot
        // belong to it; otherwise the product IDs must match.
        if (mPurchaseCallback == null) { return false; }
        return TextUtils.equals(mRequestItem.getProductId(), purchase.getSku());
    }

    private void inappBillingResult(final JoypleInAppItem inAppItem, final Purchase purchase, final JoypleResultCallback<IabPurchase> callback) {
        // Acknowledges with the item's developer payload, then builds the result from the purchase
        // JSON and signature plus the item's payment and user keys.
        AcknowledgePurchaseParams.Builder params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).setDeveloperPayload(inAppItem.getPGDeveloperPayload());
        mBillingClient.acknowledgePurchase(params.build(), new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callback.onResult(JoypleResult.getFailResult(billingResult.getResponseCode(), "acknowledgePurchase error "));
                } else {
                    try {
                        final IabPurchase iabPurchase = new IabPurchase();
                        iabPurchase.setGoogle(inAppItem.getItemType(), purchase.getOriginalJson(), purchase.getSignature());
                        iabPurchase.setPaymentKey(inAppItem.getPaymentKey());
                        iabPurchase.setUserKey(inAppItem.getUserKey());
                        // An empty order ID gets a custom one built from the item as
                        // paymentKey.userKey, so P1 and U9 give P1.U9.
                        if (iabPurchase.getOrderId().isEmpty()) {
                            String randomOrderId = inAppItem.getPaymentKey() + "." + inAppItem.getUserKey();
                            iabPurchase.setCustomOrderId(randomOrderId);
                        }
                        callback.onResult(JoypleResult.getSuccessResult(iabPurchase));
                    } catch (JSONException e) {
                        // A parse failure after a successful acknowledge is still reported as a
                        // failure, with code -3502.
                        callback.onResult(JoypleResult.getFailResult(-3502, "Failed to parse purchase data."));
                    }
                }
            }
        });
    }

    /**
     * Carries the error code and message that flagStartAsync's callers pass straight to their
     * result callbacks.
     */
    class IabAsyncInProgressException extends Exception {
        private int _errorCode;
        private String _errorMessage;

        IabAsyncInProgressException(int errorCode, String errorMessage) {
            super(errorMessage);
            _errorCode = errorCode;
            _errorMessage = errorMessage;
        }

        public int getErrorCode() {
            return _errorCode;
        }

        public String getErrorMessage() {
            return _errorMessage;
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // Check and set happen under one lock so two callers cannot both take the flag; the second
        // gets code 3 and a message naming the operation in progress.
        synchronized (mAsyncInProgressLock) {
            // only allow one operation at a time
            if (mAsyncInProgress) {
                String msg = "Can't start async operation (" +
                        operation + ") because another async operation (" + mAsyncOperation + ") is in progress.";
                throw new IabAsyncInProgressException(3, msg);
            }
            mAsyncOperation = operation;
            mAsyncInProgress = true;
            JoypleLogger.d(TAG + "Starting async operation: " + operation);
        }
    }

    private void flagEndAsync() {
        // Clears unconditionally, so calling it when no operation is running, or twice for one
        // operation, has no further effect.
        synchronized (mAsyncInProgressLock) {
            JoypleLogger.d(TAG+"Ending async operation: " + mAsyncOperation);
            mAsyncOperation = "";
            mAsyncInProgress = false;
        }
    }

    private boolean areSubscriptionsSupported() {
        // Any non-OK response counts as unsupported, so a failed check skips the subscription
        // query in requestPurchase.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }

        return responseCode == BillingClient.BillingResponseCode.OK;
    }
}
