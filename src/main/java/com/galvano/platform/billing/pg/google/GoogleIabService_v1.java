/*
 * Wraps a v1 billing client to serve the IIabService contract: it connects to the store, looks up
 * SKU details, lists owned purchases, runs the purchase flow, consumes purchases and settles
 * purchases that carry no payment key. Most requests go through executeServiceRequest, which runs
 * them at once when connected or after a new connection attempt on the UI thread. buyItem stores
 * the pending item and callback, and onPurchasesUpdated later reads and clears them, so only one
 * purchase flow can be tracked at a time. requestPurchase fills the map of keyless purchases that
 * buyItemWithExternalPayment later looks up and empties entry by entry. The client and broadcast
 * manager are created asynchronously in the constructor, so startIabService must run before other
 * calls.
 */
package com.galvano.platform.billing.pg.google;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.IabExternalPurchase;
import com.galvano.platform.billing.IabInventory;
import com.galvano.platform.billing.IabPurchase;
import com.galvano.platform.billing.IabResult;
import com.galvano.platform.billing.IabSkuDetails;
import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.JoypleInAppItem;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.billing.pg.google.v1.api.BillingClient;
import com.galvano.platform.billing.pg.google.v1.api.BillingClientStateListener;
import com.galvano.platform.billing.pg.google.v1.api.BillingFlowParams;
import com.galvano.platform.billing.pg.google.v1.api.ConsumeResponseListener;
import com.galvano.platform.billing.pg.google.v1.api.Purchase;
import com.galvano.platform.billing.pg.google.v1.api.PurchasesUpdatedListener;
import com.galvano.platform.billing.pg.google.v1.api.SkuDetails;
import com.galvano.platform.billing.pg.google.v1.api.SkuDetailsParams;
import com.galvano.platform.billing.pg.google.v1.api.SkuDetailsResponseListener;
import com.galvano.platform.common.AuthType;
import com.galvano.platform.common.GameInfoManager;
import com.galvano.platform.common.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;
import com.galvano.platform.common.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.JoypleStatusManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the client's purchase-update listener and the broadcast manager's callback, so purchase
 * results and external purchase notices both arrive on this one object.
 */
public class GoogleIabService_v1 implements IIabService, PurchasesUpdatedListener, GoogleIabBroadcastManager.IabExterPurchaseCallback {
    private static final String TAG = JoypleUtil.GetClassTagName(GoogleIabService_v1.class);

    /**
     * Thrown by flagStartAsync when a guarded operation is already running; it carries code 3 and
     * a message naming both operations, which queryItemDetailsWithParallel passes on to its
     * callback.
     */
    public static class IabAsyncInProgressException extends Exception {
        private int _errorCode;
        private String _errorMessage;

        IabAsyncInProgressException(int errorCode, String message) {
            super(message);
            _errorCode = errorCode;
            _errorMessage = message;
        }

        public int getErrorCode() {
            return _errorCode;
        }

        public String getErrorMessage() {
            return _errorMessage;
        }
    }

    /**
     * flagStartAsync and flagEndAsync read and write mAsyncInProgress and mAsyncOperation only
     * while holding this lock.
     */
    private final Object mAsyncInProgressLock = new Object();          // Async activity lock
    boolean mAsyncInProgress = false;                                   // is an asynchronous operation in progress?
    private String mAsyncOperation = "";                               // (only used for error reporting)

    /**
     * Last code from onBillingSetupFinished; it stays -1 until setup has reported once, and 0
     * means setup succeeded.
     */
    private int mBillingClientResponseCode = -1;

    private BillingClient mBillingClient;
    private Activity mActivity;

    /**
     * Pending purchase state written by buyItem and cleared by onPurchasesUpdated; a second
     * buyItem before the first result overwrites both fields.
     */
    private JoypleInAppItem mRequestItem;
    private JoypleResultCallback<IabPurchase> mPurchaseCallback;
    /**
     * Set true on a successful setup and false on disconnect; executeServiceRequest uses it to
     * decide whether to reconnect first.
     */
    private boolean mIsServiceConnected;
    private GoogleIabBroadcastManager mGoogleIabBroadcastManager;

    /**
     * Number of chunks in the current parallel detail query; each chunk reply compares the
     * finished count against it to find the last reply.
     */
    private int mRequestItemInfoSize = 0;                               // IabItemInfo 분할 query 횟수
    /**
     * The queue, counter and code below are recreated for each parallel query: the queue holds one
     * list per successful chunk, the counter counts every finished chunk, and the code keeps the
     * most recent non-zero error.
     */
    private BlockingQueue<List<IabSkuDetails>> mReceviceItemList;   // IabItemInfo reponse queue
    private AtomicInteger mGetItemInfoCnt;                             // IabItemInfo 총 받은 유무
    private AtomicInteger mRequestResponseCode;                           // IabItemInfo 리스폰스 코드
    /**
     * Device memory in MiB, filled by the constructor; it stays 0 when no ActivityManager is
     * available, which keeps the parallel path off.
     */
    private long mTotalRAM = 0;

    //external payment keys
    private HashMap<String, IabExternalPurchase> mExternalPaymentProductIDs = new HashMap<>();

    public GoogleIabService_v1(final Activity activity) {
        mActivity = activity;

        final Activity finalActivity = activity;
        // Client and broadcast manager are built on the UI thread, so they may not exist yet when
        // the constructor returns, while the memory lookup below runs at once on the calling
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBillingClient = BillingClient.newBuilder(mActivity).setListener(GoogleIabService_v1.this).build();
                mGoogleIabBroadcastManager = new GoogleIabBroadcastManager(finalActivity.getApplicationContext(),
                        GoogleIabService_v1.this);
            }
        });

        ActivityManager actManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        if (actManager != null) {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            // totalMem is in bytes, so two divisions by 1024 give MiB, e.g. 3,221,225,472 bytes
            // becomes 3072.
            mTotalRAM = (memInfo.totalMem / 1024 / 1024);
        }
    }

    @Override
    public boolean isIabServiceInitialized() {
        // True only when the last setup reported 0 and no disconnect has been reported since.
        return mBillingClientResponseCode == 0 && mIsServiceConnected;
    }

    @Override
    public void startIabService(final JoypleResultCallback<Void> callback) {
        // The callback runs after setup finishes whatever its outcome, and reports the stored
        // response code as success or as failure.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                if (mBillingClientResponseCode == 0) {
                    callback.onResult(JoypleResult.getSuccessResult());
                } else {
                    callback.onResult(JoypleResult.getFailResult(mBillingClientResponseCode,
                            "Google Error ( " + mBillingClientResponseCode + " )"));
                }
            }
        });
    }

    /**
     * Starts a connection on the UI thread; the given runnable runs after every setup result, not
     * only a successful one, so callers check mBillingClientResponseCode themselves.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(int responseCode) {
                        JoypleLogger.d(TAG + "Setup finished. Response code: " + responseCode);

                        if (responseCode == 0) {
                            mIsServiceConnected = true;
                            // The receiver is registered on each successful setup, so external
                            // purchase notices reach onExterPurchaseReceive only after a
                            // connection has succeeded.
                            mGoogleIabBroadcastManager.registerReceiver();
                        }

                        // Must be stored before executeOnSuccess runs, because the runnable from
                        // startIabService reads this code to choose success or failure.
                        mBillingClientResponseCode = responseCode;

                        if (executeOnSuccess != null)
                            executeOnSuccess.run();
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Only the connected flag is cleared; the stored response code keeps its
                        // last value, and the next executeServiceRequest starts a new connection.
                        mIsServiceConnected = false;
                    }
                });
            }
        });
    }

    /**
     * When not connected, the runnable waits for a new setup on the UI thread and then runs
     * whatever the setup result was.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    @Override
    public void stopIabService() {
        JoypleLogger.d(TAG + "Destroying GoogleIabService.");

        // The connection is ended and the client reference dropped only when the client reports it
        // is ready.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }

        if (mGoogleIabBroadcastManager != null) {
            mGoogleIabBroadcastManager.destroy();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Returns false because purchase results come back through onPurchasesUpdated, not through
     * activity results.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void requestItemDetails(boolean needInApp, List<String> moreItemSkus, JoypleResultCallback<List<IabSkuDetails>> callback) {

        // Large SKU lists can be split into concurrent chunked queries; everything else goes out
        // as one query.
        if (enableParallelItemDetal(moreItemSkus)) {
            queryItemDetailsWithParallel(needInApp, moreItemSkus, callback);
        } else {
            queryItemDetailsWithSerial(needInApp, moreItemSkus, callback);
        }
    }


    /**
     * Allows the parallel path only for a null list or more than 20 SKUs, on a device whose
     * manufacturer string does not match the excluded one and with more than 2100 MiB, e.g. 45
     * SKUs at 4096 MiB goes parallel, 45 SKUs at 2048 MiB and 15 SKUs at any size go serial.
     */
    private boolean enableParallelItemDetal(List<String> moreItemSkus) {

        if (moreItemSkus == null || moreItemSkus.size() > 20) {

            if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
                return false;
            }

            // 단말기 메모리가 2GB 초과한 경우가 해당됨.
            JoypleLogger.w(TAG + "Memory : " + mTotalRAM);
            return mTotalRAM > 2100;
        }
        return false;
    }

    private void queryItemDetailsWithParallel(final boolean needInApp, final List<String> moreItemSkus, final JoypleResultCallback<List<IabSkuDetails>> callback) {
        try {
            // Only this path marks an async operation, so a second parallel query while one is
            // pending fails at once with code 3 and sends nothing.
            flagStartAsync("queryItemDetails");
        } catch (IabAsyncInProgressException e) {
            callback.onResult(JoypleResult.getFailResult(e.getErrorCode(), e.getErrorMessage()));
            return;
        }

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                int reqCrossCnt = 0;

                List<ArrayList<String>> itemList = new ArrayList<>();

                // Chunks hold 20 SKUs each: 45 SKUs give queryCnt 2 and rest 5, so the chunks
                // cover indexes 0 to 19, 20 to 39 and 40 to 44.
                int maxQueryCnt = 20;
                int queryCnt = moreItemSkus.size() / maxQueryCnt;
                int qureRestCnt = moreItemSkus.size() % maxQueryCnt;
                JoypleLogger.w(TAG + "Start ");
                for (int i = 0; i < queryCnt; i++) {
                    ArrayList<String> temp = new ArrayList<>();

                    // Each subList view is copied into its own list, so every chunk request owns
                    // the SKUs it sends.
                    for (String s : moreItemSkus.subList(i * maxQueryCnt, i * maxQueryCnt + maxQueryCnt)) {
                        temp.add(s);
                    }

                    itemList.add(temp);
                }

                if (qureRestCnt != 0) {
                    ArrayList<String> temp = new ArrayList<>();

                    for (String s : moreItemSkus.subList(queryCnt * maxQueryCnt, queryCnt * maxQueryCnt + qureRestCnt)) {
                        temp.add(s);
                    }

                    itemList.add(temp);
                }

                // Shared tracking state is reset before any chunk is sent, since replies may
                // arrive while the loop is still running; queue capacity equals the chunk count,
                // one slot per chunk reply.
                mRequestItemInfoSize = itemList.size();
                mGetItemInfoCnt = new AtomicInteger(0);
                mRequestResponseCode = new AtomicInteger(0);
                mReceviceItemList = new ArrayBlockingQueue<>(mRequestItemInfoSize);

                for (ArrayList<String> subList : itemList) {
                    reqCrossCnt++;
                    JoypleLogger.w(TAG + "Run ItemDetail Thread Cnt : " + reqCrossCnt);
                    // Each chunk goes out as a separate serial query, and this callback merges its
                    // reply into the shared state.
                    queryItemDetailsWithSerial(needInApp, subList, new JoypleResultCallback<List<IabSkuDetails>>() {
                        @Override
                        public void onResult(JoypleResult<List<IabSkuDetails>> result) {
                            if (!result.isSuccess()) {
                                JoypleLogger.w(TAG + "Error : " + result.getErrorCode());
                                // Any failed chunk makes the whole query fail, and only the most
                                // recent failing code is kept for the report.
                                mRequestResponseCode.set(result.getErrorCode());
                            } else {
                                // A successful reply with null content still counts as finished
                                // but contributes no items.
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

                            // Every reply, success or failure, increments the counter, so the
                            // final branch runs once, when the count equals the chunk count.
                            int getItemTotal = mGetItemInfoCnt.incrementAndGet();
                            JoypleLogger.w(TAG + "total : " + getItemTotal);
                            if (getItemTotal == mRequestItemInfoSize) {
                                // On any chunk error the collected lists are discarded, the async
                                // flag released, and the stored error code reported.
                                if (mRequestResponseCode.get() != 0) {
                                    mReceviceItemList = null;
                                    flagEndAsync();
                                    callback.onResult(JoypleResult.getFailResult(mRequestResponseCode.get(), "Google Error ( " + mRequestResponseCode.get() + " )"));
                                } else {
                                    List<IabSkuDetails> result2 = new ArrayList<>();

                                    // Lists are merged in the order replies were queued, so the
                                    // result need not follow the order of the requested SKUs.
                                    while (!mReceviceItemList.isEmpty()) {
                                        result2.addAll(mReceviceItemList.poll());
                                    }

                                    // The queue is dropped and the flag released before the
                                    // callback runs, so the callback itself may start another
                                    // parallel query.
                                    mReceviceItemList = null;
                                    flagEndAsync();
                                    callback.onResult(JoypleResult.getSuccessResult(result2));
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Sends one detail query for the whole list once the client is connected and converts each
     * returned entry to IabSkuDetails.
     */
    private void queryItemDetailsWithSerial(final boolean needInApp, final List<String> moreItemSkus, final JoypleResultCallback<List<IabSkuDetails>> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(moreItemSkus);

                // true selects the "subs" type and false selects "inapp".
                if (needInApp)
                    params.setType("subs");
                else
                    params.setType("inapp");

                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, final List<SkuDetails> skuDetailsList) {
                                // Process the result.
                                if (responseCode != 0) {
                                    // A non-zero response code is passed on with the code in the
                                    // message and no items.
                                    callback.onResult(JoypleResult.getFailResult(responseCode, "Google Error ( " + responseCode + " )"));
                                } else {
                                    List<IabSkuDetails> result = new ArrayList<>();
                                    // A null list gives an empty success; entries whose JSON fails
                                    // to parse are skipped, so the result may hold fewer items
                                    // than were requested.
                                    if (skuDetailsList != null) {
                                        for (SkuDetails skuDetail : skuDetailsList) {
                                            try {
                                                result.add(new IabSkuDetails(skuDetail.getType(), skuDetail.getOriginalJson()));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    callback.onResult(JoypleResult.getSuccessResult(result));
                                }
                            }
                        });
            }
        });
    }

    // Queries the owned in-app items and subscriptions
    @Override
    public void requestPurchase(final JoypleResultCallback<IabInventory> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // In-app purchases are queried first and a failure there fails the whole call,
                // while a subscription failure below is only logged.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases("inapp");
                JoypleLogger.i(TAG + "Querying purchases elapsed time: " + (System.currentTimeMillis() - start) + "ms");
                if (purchasesResult.getResponseCode() != 0) {
                    String message = "queryPurchases() got an error response code : " + purchasesResult.getResponseCode();
                    JoypleLogger.w(TAG + message);
                    callback.onResult(JoypleResult.getFailResult(purchasesResult.getResponseCode(), message));
                } else {
                    IabInventory inventory = new IabInventory();
                    for (Purchase purchase : purchasesResult.getPurchasesList()) {
                        try {
                            JoypleLogger.i(TAG + "Not Consume purchases Item Info : " + purchase.toString());
                            IabPurchase iabPurchase = new IabPurchase();
                            iabPurchase.setGoogle("inapp", purchase.getOriginalJson(), purchase.getSignature());
                            // A purchase with an empty payment key is kept as external: it goes
                            // into the map keyed by product id, where a later purchase with the
                            // same id replaces an earlier one, and into the inventory's external
                            // list.
                            if (iabPurchase.getPaymentKey().isEmpty()) {
                                IabExternalPurchase iabExternalPurchase = new IabExternalPurchase(iabPurchase);
                                mExternalPaymentProductIDs.put(iabPurchase.getProductId(), iabExternalPurchase);
                                inventory.addExternalPurchase(iabExternalPurchase);
                            } else {
                                inventory.addPurchase(iabPurchase);
                            }
                        } catch (JSONException e) {
                            // A purchase whose JSON fails to parse is left out, and the loop
                            // continues with the rest.
                            e.printStackTrace();
                        }
                    }

                    // if subscriptions are supported, then also query for subscriptions
                    if (areSubscriptionsSupported()) {
                        purchasesResult = mBillingClient.queryPurchases("subs");
                        if (purchasesResult.getResponseCode() == 0 && purchasesResult.getPurchasesList() != null) {
                            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                                try {
                                    JoypleLogger.i(TAG + "Subscription purchases Item Info : " + purchase.toString());
                                    IabPurchase iabPurchase = new IabPurchase();
                                    iabPurchase.setGoogle("subs", purchase.getOriginalJson(), purchase.getSignature());
                                    if (iabPurchase.getPaymentKey().isEmpty()) {
                                        IabExternalPurchase iabExternalPurchase = new IabExternalPurchase(iabPurchase);
                                        mExternalPaymentProductIDs.put(iabPurchase.getProductId(), iabExternalPurchase);
                                        inventory.addExternalPurchase(iabExternalPurchase);
                                    } else {
                                        inventory.addPurchase(iabPurchase);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            JoypleLogger.e(TAG + "Got an error response trying to query subscription purchases");
                        }
                    }

                    // Reported as success even when the subscription part failed or was skipped.
                    callback.onResult(JoypleResult.getSuccessResult(inventory));
                }
            }
        });
    }

    @Override
    public void buyItem(Activity activity, final JoypleInAppItem item, JSONObject extraData, final JoypleResultCallback<IabPurchase> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The item and callback are kept so onPurchasesUpdated can build and report the
                // result once the flow ends.
                mRequestItem = item;
                mPurchaseCallback = callback;

                // Developer payload is payment key, user key and product id joined by "#", e.g.
                // "P1#U9#gem_100".
                StringBuilder userPurchaseData = new StringBuilder(mRequestItem.getPaymentKey());
                userPurchaseData.append("#");
                userPurchaseData.append(Profile.getLoginUserKey());
                userPurchaseData.append("#");
                userPurchaseData.append(item.getProductId());

                String authTypeData = JoypleSharedPreferenceManager.getLoginType(GameInfoManager.GetInstance().GetMainContext());

                // For the one login type checked here, the login type and a player id from
                // GameInfoManager are appended, giving five "#"-separated fields.
                if (!TextUtils.isEmpty(authTypeData)) {
                    AuthType authType = AuthType.valueOf(authTypeData);

                    JoypleLogger.d(TAG + "user_purchase_data authType : " + authType);
                    if (authType == AuthType.KAKAO) {
                        userPurchaseData.append("#");
                        userPurchaseData.append(authType.getLoginType());
                        userPurchaseData.append("#");
                        userPurchaseData.append(GameInfoManager.GetInstance().GetKakaoPlayerId());
                    }
                }

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSku(item.getProductId())
                        .setType(item.getItemType())
                        .setDeveloperPayload(userPurchaseData.toString())
                        .build();
                // The flow is launched on mActivity, and its outcome arrives later through
                // onPurchasesUpdated.
                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            }
        });
    }

    @Override
    public void consume(final IabPurchase purchase, final JoypleResultCallback<Void> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Consumes by purchase token; buyItemWithExternalPayment passes a null callback,
                // which the check before the callback allows.
                mBillingClient.consumeAsync(purchase.getToken(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                        List<IabResult> results = new ArrayList<>();

                        if (responseCode == 0) {
                            results.add(new IabResult(0, "Successful consume of productId : " + purchase.getProductId()));
                        } else {
                            results.add(new IabResult(responseCode, "Google Error ( " + responseCode + " )"));
                        }

                        if (callback != null)
                            callback.onResult(JoypleResult.getSuccessResult());
                    }
                });
            }
        });
    }

    /**
     * Settles a stored keyless purchase: it looks the product up, asks the server for a payment
     * key, saves the receipt with that key, then removes the map entry and consumes the purchase.
     */
    @Override
    public void buyItemWithExternalPayment(String productId, String itemName, String userKey, final JoypleResultCallback<IabPurchase> callback)
    {
        // Returns -3523 when the map is empty, e.g. before requestPurchase has run or when it
        // found no keyless purchases, and -3524 when the product id is not among them.
        if (mExternalPaymentProductIDs.size() == 0)
        {
            callback.onResult(JoypleResult.getFailResult(-3523, "No external billing list"));
            return;
        }

        IabExternalPurchase iabExternalPurchase = findExternalPayment(productId);
        if(iabExternalPurchase == null)
        {
            callback.onResult(JoypleResult.getFailResult(-3524, ""));
            return;
        }

        // The request item takes its type from the stored purchase and the caller's ids, so the
        // server issues a payment key for that product and user.
        final JoypleInAppItem requestItem = JoypleInAppItem.createJoypleInAppItem(itemName, iabExternalPurchase.getItemType(), productId,
                productId, 0, userKey);
        final IabExternalPurchase finalIabExternalPurchase = iabExternalPurchase;
        JoypleIabAPI.requestPaymentIabToken(requestItem, new JoypleResultCallback<JSONObject>()
        {
            @Override
            public void onResult(JoypleResult<JSONObject> result)
            {
                if (!result.isSuccess())
                {
                    callback.onResult(JoypleResult.getFailResult(result));
                    return;
                }
                JoypleLogger.d("[buyItemWithExternalPayment]requestPaymentIabToken onSuccessEvent");

                // optString gives an empty string when the response has no "payment_key" entry.
                requestItem.setPaymentKey(result.getContent().optString("payment_key"));
                final IabPurchase iabPurchase =  new IabPurchase();
                try
                {
                    // The purchase is rebuilt as "inapp" from the stored JSON with an empty
                    // signature, and its custom order id joins payment key and user key with ".",
                    // e.g. "P1.U9".
                    iabPurchase.setGoogle("inapp", finalIabExternalPurchase.getOriginalJson(), "");
                    iabPurchase.setUserKey(requestItem.getUserKey());
                    iabPurchase.setPaymentKey(requestItem.getPaymentKey());
                    iabPurchase.setCustomOrderId(requestItem.getPaymentKey() + "." + requestItem.getUserKey());

                    JoypleIabAPI.requestSaveReceipt(iabPurchase, new JoypleResultCallback<JSONObject>()
                    {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result)
                        {
                            if (!result.isSuccess())
                            {
                                callback.onResult(JoypleResult.getFailResult(result));
                                return;
                            }

                            JoypleLogger.d(TAG + "Google ExternalPurchase Save Recepit Success!");
                            // 결제가 완료된 상품은 목록에서 지워줌.
                            mExternalPaymentProductIDs.remove(requestItem.getProductId());
                            // Consume is started with no callback, and success is reported without
                            // waiting for it.
                            consume(iabPurchase, null);
                            callback.onResult(JoypleResult.getSuccessResult(iabPurchase));
                        }
                    });
                }
                catch (JSONException e)
                {
                }
            }
        });
    }

    /**
     * Scans a copy of the map's values for a matching product id and returns the first match, or
     * null when none matches.
     */
    private IabExternalPurchase findExternalPayment(String productId)
    {
        IabExternalPurchase iabExternalPurchase = null;
        List<IabExternalPurchase> purchases = new ArrayList<>(mExternalPaymentProductIDs.values());
        for(IabExternalPurchase purchase : purchases)
        {
            if(productId.equals(purchase.getProductId()))
            {
                iabExternalPurchase = purchase;
                break;
            }
        }
        return iabExternalPurchase;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // The async flag is released on every update, whatever the response code.
        flagEndAsync();

        if (responseCode == 0) {
            // handle an error case.
            if (purchases == null || purchases.size() == 0) {
                // Every branch reports only when a purchase callback is pending and then clears
                // both pending fields, so updates with no pending buyItem are not reported.
                if (mPurchaseCallback != null) {
                    mPurchaseCallback.onResult(JoypleResult.getFailResult(-3508, "IAB returned null purchaseData"));
                    mRequestItem = null;
                    mPurchaseCallback = null;
                }
                return;
            }

            // Only the first purchase in the list is converted and reported.
            Purchase purchase = purchases.get(0);

            JoypleLogger.w(TAG + "purchase data " + purchase.toString());
            try {
                if (mPurchaseCallback != null) {
                    IabPurchase convertPurchase = new IabPurchase();
                    // Item type, payment key and user key come from the pending request, and an
                    // empty user key falls back to the logged-in user key.
                    convertPurchase.setGoogle(mRequestItem.getItemType(), purchase.getOriginalJson(), purchase.getSignature());
                    convertPurchase.setPaymentKey(mRequestItem.getPaymentKey());
                    convertPurchase.setUserKey(mRequestItem.getUserKey());

                    if (ObjectUtils.isEmpty(convertPurchase.getUserKey())) {
                        convertPurchase.setUserKey(Profile.getLoginUserKey());
                    }

                    // A purchase without an order id gets a custom one built from payment key and
                    // user key, e.g. "P1.U9".
                    if (ObjectUtils.isEmpty(convertPurchase.getOrderId())) {
                        JoypleLogger.d(TAG + "For Promo code!!");
                        convertPurchase.setCustomOrderId(convertPurchase.getPaymentKey() + "." + convertPurchase.getUserKey());
                    }

                    mPurchaseCallback.onResult(JoypleResult.getSuccessResult(convertPurchase));

                    mRequestItem = null;
                    mPurchaseCallback = null;
                }
            } catch (JSONException e) {
                // JSON parse failure is reported with code -3502.
                JoypleLogger.e(TAG + "Failed to parse purchase data.");
                e.printStackTrace();
                if (mPurchaseCallback != null) {
                    mPurchaseCallback.onResult(JoypleResult.getFailResult(-3502, "Failed to parse purchase data."));

                    mRequestItem = null;
                    mPurchaseCallback = null;
                }
            }

        } else if (responseCode == 1) {
            // Code 1 is reported to the caller as a user cancel.
            JoypleLogger.i(TAG + "onPurchasesUpdated() - user cancelled the purchase flow - skipping");

            if (mPurchaseCallback != null) {
                mPurchaseCallback.onResult(JoypleResult.getFailResult(1, "User canceled."));

                mRequestItem = null;
                mPurchaseCallback = null;
            }
        } else {
            // Any other code is passed on to the caller unchanged.
            JoypleLogger.w(TAG + "onPurchasesUpdated() got unknown resultCode: " + responseCode);
            if (mPurchaseCallback != null) {
                mPurchaseCallback.onResult(JoypleResult.getFailResult(responseCode, "Google Error ( " + responseCode + " )"));

                mRequestItem = null;
                mPurchaseCallback = null;
            }
        }
    }

    @Override
    public void onExterPurchaseReceive() {
        // An external purchase notice is only passed on as a status event; the stored map is not
        // refreshed here.
        JoypleStatusManager.getInstance().notityStatus(JoypleStatusManager.Status.BILLING_EXTERNAL_PURCHASE);
    }

    /**
     * Throws code 3 when an operation is already marked; otherwise records the operation name used
     * in later log and error messages.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        synchronized (mAsyncInProgressLock) {
            if (mAsyncInProgress) {
                String message = "Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.";
                throw new IabAsyncInProgressException(3, message);
            }
            mAsyncOperation = operation;
            mAsyncInProgress = true;
            JoypleLogger.d(TAG + "Starting async operation: " + operation);
        }
    }

    /**
     * Clears the mark unconditionally, including when nothing was started, as happens for every
     * purchase update.
     */
    private void flagEndAsync() {
        synchronized (mAsyncInProgressLock) {
            JoypleLogger.d(TAG + "Ending async operation: " + mAsyncOperation);
            mAsyncOperation = "";
            mAsyncInProgress = false;
        }
    }

    /**
     * Treats only a 0 result from the feature check as supported and logs any other code.
     */
    public boolean areSubscriptionsSupported() {
        int result = mBillingClient.isFeatureSupported("subscriptions");
        if (result != 0) {
            JoypleLogger.w(TAG + "areSubscriptionsSupported() got an error response: " + result);
        }

        return result == 0;
    }
}
