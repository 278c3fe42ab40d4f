/*
 * Wraps one market-specific billing service behind a single entry point for initialising billing,
 * querying item details, buying items, restoring unfinished purchases and forwarding activity
 * lifecycle events. `init` must succeed first, because every other call checks the static
 * `mBillingService` and fails or does nothing while it is null. For non-web markets, `init`
 * fetches market info from the server, builds the matching `IIabService` in `createIabServe` and
 * starts it. A purchase then runs through these steps: server payment token, market purchase,
 * server receipt save, and finally consumption or a local record. Restoring re-saves receipts for
 * owned purchases on a worker thread, then asks the server for unfinished payment keys.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.internal.LocalPayInfo;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.billing.pg.alipay.AlipayIabService;
import com.galvano.platform.billing.pg.amazon.AmazonIabService;
import com.galvano.platform.billing.pg.google.GoogleIabService_v1;
import com.galvano.platform.billing.pg.google.GoogleIabService_v2;
import com.galvano.platform.billing.pg.joyple.PGJoypleIabService;
import com.galvano.platform.billing.pg.mycard.MyCardIabService;
import com.galvano.platform.billing.pg.oneStore.OneStoreIabService_v4;
import com.galvano.platform.billing.pg.oneStore.OneStoreIabService_v5;
import com.galvano.platform.common.GameInfoManager;
import com.galvano.platform.common.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;
import com.galvano.platform.common.JoypleThreadManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.collection.ExtraLogInfo;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.log.collection.LogInfo;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Used as a process-wide singleton through `getInstance`; the activity and billing service it
 * holds are shared by every caller.
 */
public class GalvanoIabService {

    public interface OnIabPurchaseFinishedListener {
        /**
         * Called to notify that an in-app purchase finished.
         *
         * @param result The result of the purchase.
         * @param content The Content of the purchased item, if the purchase was
         *            successful.
         */
        void onIabPurchaseFinished(IabResult result, IabPurchase content);
    }

    public interface OnRestoreItemsFinishedListener {
        /**
         * Called to notify that an restore finished.
         *
         * @param result The result of the restore.
         * @param paymentKeys The list of the transaction to be restored.
         */
        void onRestoreItemsFinished(IabResult result, List<String> paymentKeys);
    }

    private static final String TAG = JoypleUtil.GetClassTagName(GalvanoIabService.class);
    /**
     * Static and shared by all callers; null means not initialised, stopped, or failed to start,
     * and every public operation checks it before use.
     */
    private static IIabService mBillingService = null;
    /**
     * Set by `init` and used later for market purchase flows and local payment records, so it
     * refers to the activity given to the most recent `init` call.
     */
    private Activity mActivity;

    /**
     * Holder-class idiom: the JVM creates `INSTANCE` lazily and only once, when `getInstance`
     * first touches this class, without explicit locking.
     */
    private static class GalvanoIabHolder {
        public static final GalvanoIabService INSTANCE = new GalvanoIabService();
    }

    public static GalvanoIabService getInstance() {
        return GalvanoIabHolder.INSTANCE;
    }

    /**
     * Initialize BillingService with user information
     *
     * @param activity The activity that launched.
     * @return NONE
     */
    public void init(final Activity activity, final JoypleResultCallback<Void> callback) {

        // Stored before anything else because `createIabServe` builds services from `mActivity`,
        // not from its parameter, so this assignment must come first.
        mActivity = activity;

        // No logged-in user key means no billing service is created; the callback gets -3600 and
        // an error log is sent.
        if (TextUtils.isEmpty(Profile.getLoginUserKey())) {
            JoypleResult<Void> failResult = JoypleResult.getFailResult(
                    -3600,
                    "BILLING_ERROR_INITIALIZE_NOT_USERKEY"
            );
            callback.onResult(failResult);
            JoypleLogManager.getInstance().sendErrorLog(
                    LogInfo.LogSubType.JOYPLE,
                    13010,
                    failResult
            );
            return;
        }

        // A second `init` after a successful one reports success at once and does not rebuild or
        // restart the existing service.
        if (mBillingService != null) {
            callback.onResult(JoypleResult.getSuccessResult());
            return;
        }

        // 웹결제의 경우 ApiVersion을 이용하지 않으므로 별도의 데이터 요청 없이 바로 BillingService 생성
        if (GameInfoManager.GetInstance().GetMarket().IsWebMarket()) {
            // On this path `startIabService` is never called and the server is not contacted; the
            // market enum alone selects the service, with null market info.
            mBillingService = createIabServe(activity, null);
            callback.onResult(JoypleResult.getSuccessResult());

            return;
        }

        // Request payment market info, then create and start the BillingService.
        JoypleIabAPI.requestPaymentMarketInfo(new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // When fetching market info fails, the server's failure result is passed back to
                // the caller and `mBillingService` is left unchanged.
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.getFailResult(result));

                    JoypleLogManager.getInstance().sendErrorLog(
                            LogInfo.LogSubType.JOYPLE,
                            13030,
                            result
                    );

                    return;
                }

                // 중복초기화 대비 코드
                if (mBillingService != null) {
                    mBillingService.stopIabService();
                }

                // `optJSONObject` returns null when "market_info" is absent, so the service
                // constructors may receive null market info.
                JSONObject marketInfo = result.getContent()
                        .optJSONObject("market_info");
                mBillingService = createIabServe(activity, marketInfo);

                // `createIabServe` returns null for an unsupported market or a OneStore api
                // version other than 4 or 5; the field stays null, so a later `init` tries again.
                if (mBillingService == null) {
                    callback.onResult(JoypleResult.getFailResult(
                            3,
                            "Not exist iap:api_version meta data."
                    ));
                    return;
                }

                // Success is reported only after the market service finishes starting, so callers
                // should wait for this callback before buying or querying.
                mBillingService.startIabService(new JoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {

                        if (!result.isSuccess()) {
                            // Clearing the field on a failed start lets the next `init` build a
                            // fresh service instead of taking the early-success path.
                            mBillingService = null;

                            callback.onResult(result);

                            JoypleLogManager.getInstance().sendErrorLog(
                                    LogInfo.LogSubType.SYSTEM,
                                    13020,
                                    result
                            );

                            return;
                        }

                        // Success
                        callback.onResult(JoypleResult.getSuccessResult());
                    }
                });
            }
        });
    }

    /**
     * Stops and drops the service, so the next `init` runs the full setup again; does nothing if
     * nothing is running.
     */
    public void stopService() {
        if (mBillingService != null) {
            mBillingService.stopIabService();
            mBillingService = null;
        }
    }

    /**
     * The login key is checked before the service, so a logged-out user gets -3600 even when
     * billing was never initialised.
     */
    public void queryItemDetails(final boolean isSubscription, final List<String> items, final JoypleResultCallback<List<IabSkuDetails>> callback) {
        if (TextUtils.isEmpty(Profile.getLoginUserKey())) {
            callback.onResult(JoypleResult.getFailResult(
                    -3600,
                    "BILLING_ERROR_INITIALIZE_NOT_USERKEY"
            ));
            return;
        }

        if (mBillingService == null) {
            callback.onResult(JoypleResult.getFailResult(
                    15,
                    "Cannot stop in-app purchase Service during async process. Will be stopped when async operation is finished."
            ));
            return;
        }

        // The market result goes back to the caller unchanged either way; a failure is also logged
        // along with the subscription flag and the requested item list.
        mBillingService.requestItemDetails(isSubscription, items, new JoypleResultCallback<List<IabSkuDetails>>() {
            @Override
            public void onResult(JoypleResult<List<IabSkuDetails>> result) {
                if (!result.isSuccess()) {
                    JoypleLogger.d(TAG + "failed Query Inventory");
                    callback.onResult(result);

                    JoypleLogManager.getInstance().sendErrorLog(
                            LogInfo.LogSubType.SYSTEM,
                            13040,
                            result,
                            new ExtraLogInfo("isSubscription", isSubscription),
                            new ExtraLogInfo("items", items.toString())
                    );
                    return;
                }
                JoypleLogger.d(TAG + "success Query Inventory");
                callback.onResult(result);
            }
        });
    }

    /**
     * Uses empty strings for both the payment type and the developer payload, and wraps the
     * caller's listener before passing the call down.
     */
    public void buyItem(final String itemName, final int priceCent, final String curreencyCode, final OnIabPurchaseFinishedListener listener) {
        buyItem(itemName, priceCent, curreencyCode, "", "", new OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, IabPurchase content) {
                listener.onIabPurchaseFinished(result, content);
            }
        });
    }

    /**
     * Same as the full overload, with an empty developer payload.
     */
    public void buyItem(final String itemName, final int priceCent, final String curreencyCode, String paymentType, final OnIabPurchaseFinishedListener listener) {
        buyItem(itemName, priceCent, curreencyCode, paymentType, "", listener);
    }

    /**
     * The item is built with the current login user key; a missing key is not rejected here but by
     * the private `buyItem`, which checks the key stored in the item.
     */
    public void buyItem(final String itemName, final int priceCent, final String curreencyCode, String paymentType, final String developerPayload, final OnIabPurchaseFinishedListener listener) {
        JoypleInAppItem item = JoypleInAppItem.createJoypleInAppItem(
                Profile.getLoginUserKey(),
                curreencyCode,
                itemName,
                curreencyCode,
                priceCent,
                developerPayload
        );

        buyItem(item, paymentType, new OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, IabPurchase content) {
                listener.onIabPurchaseFinished(result, content);
            }
        });
    }

    /**
     * Checks run in a fixed order: service present, then user key, then item creation result. Only
     * the first failure is reported, with its own log code (13050, 13060 or 13070), and the
     * purchase flow starts only if all three pass.
     */
    private void buyItem(final JoypleInAppItem item, String paymentType, final OnIabPurchaseFinishedListener listener) {
        if (mBillingService == null) {
            IabResult result = new IabResult(15, "Market initialization failed. Please call after Market initialization.");
            listener.onIabPurchaseFinished(result, null);

            JoypleLogManager.getInstance().sendErrorLog(
                    LogInfo.LogSubType.JOYPLE,
                    13050,
                    result.getResponse(),
                    result.getMessage()
            );

            return;
        }

        if (TextUtils.isEmpty(item.getUserKey())) {
            listener.onIabPurchaseFinished(new IabResult(
                    -3600,
                    "BILLING_ERROR_INITIALIZE_NOT_USERKEY"
            ), null);

            JoypleLogManager.getInstance().sendErrorLog(
                    LogInfo.LogSubType.JOYPLE,
                    13060,
                    -3600,
                    "BILLING_ERROR_INITIALIZE_NOT_USERKEY"
            );

            return;
        }

        // `createJoypleInAppItem` records any validation problem in the item instead of throwing,
        // so the problem is read back here and turned into an `IabResult`.
        final JoypleInAppItem.InAppItemResult createResult = item.getCreateResult();
        if (!createResult.isSuccess()) {
            listener.onIabPurchaseFinished(
                    new IabResult(createResult.getResponse(), createResult.getMessage()),
                    null
            );

            JoypleLogManager.getInstance().sendErrorLog(
                    LogInfo.LogSubType.JOYPLE,
                    13070,
                    createResult.getResponse(),
                    createResult.getMessage()
            );

            return;
        }

        // A failed flow logs the item's JSON so the failing purchase can be identified; a
        // successful one reports response 0 together with the purchased content.
        launchBuyItem(paymentType, item, new JoypleResultCallback<IabPurchase>() {
            @Override
            public void onResult(JoypleResult<IabPurchase> result) {
                if (!result.isSuccess()) {
                    listener.onIabPurchaseFinished(
                            new IabResult(result.getErrorCode(), result.getErrorMessage()),
                            null
                    );

                    ExtraLogInfo logInfo = new ExtraLogInfo("items", item.getInfoWithJson());
                    JoypleLogManager.getInstance().sendErrorLog(
                            LogInfo.LogSubType.SYSTEM,
                            13080,
                            result,
                            logInfo
                    );
                    return;
                }

                listener.onIabPurchaseFinished(new IabResult(0, "Setup successful."), result.getContent());
            }
        });
    }

    /**
     * Runs one purchase as chained asynchronous steps. For non-web markets: payment token from the
     * server, market purchase, receipt save, then consume or record locally. Any failed step ends
     * the chain and reports that step's failure.
     */
    private void launchBuyItem(String paymentType, final JoypleInAppItem item, final JoypleResultCallback<IabPurchase> callback) {

        // 웹결제의 경우 JoypleIab Library Level에서 Payment Key를 발급받지 않고, BillingService를 통해 발급받는다.
        if (GameInfoManager.GetInstance().GetMarket().IsWebMarket()) {
            // Web purchases skip the token request, receipt save and consumption here; the service
            // gets null token data, and its result goes straight to the caller.
            mBillingService.buyItem(mActivity, item, null, new JoypleResultCallback<IabPurchase>() {
                @Override
                public void onResult(JoypleResult<IabPurchase> result) {
                    callback.onResult(result);
                }
            });
            return;
        }

        // Request payment key
        JoypleIabAPI.requestPaymentIabToken(item, paymentType, new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.getFailResult(result));
                    return;
                }

                // Save payment key on the item.
                String paymentKey = result.getContent().optString("payment_key");
                item.setPaymentKey(paymentKey);
                JoypleLogger.d(TAG + "requestPaymentIabToken onSuccess, payment_key : " + paymentKey);
                JoypleLogger.d(TAG + "launchPurchaseFlow!!!");

                // The whole token response, not just the payment key, is handed to the market
                // service. The item now carries the payment key set just above, so the purchase
                // can be linked back to the server record.
                mBillingService.buyItem(mActivity, item, result.getContent(), new JoypleResultCallback<IabPurchase>() {
                    @Override
                    public void onResult(JoypleResult<IabPurchase> result) {
                        if (!result.isSuccess()) {
                            callback.onResult(result);
                            return;
                        }

                        final IabPurchase purchase = result.getContent();
                        // The receipt is saved before any consumption. If the save fails, the
                        // caller gets a failure even though the market purchase completed, and the
                        // purchase is neither consumed nor recorded locally.
                        JoypleIabAPI.requestSaveReceipt(purchase, new JoypleResultCallback<JSONObject>() {
                            @Override
                            public void onResult(JoypleResult<JSONObject> result) {
                                if (!result.isSuccess()) {
                                    callback.onResult(JoypleResult.getFailResult(result));
                                    return;
                                }

                                // "inapp" purchases are consumed without waiting for the result.
                                // Every other item type is recorded locally by payment key and
                                // order id, and `restoreItemsAsync` later reads that record to
                                // skip subscriptions it already knows.
                                if (purchase.getItemType().equals("inapp")) {
                                    consumePurchaseItem(purchase);
                                } else {
                                    BillingUtils.saveLocalPayInfo(mActivity, purchase.getPaymentKey(), purchase.getOrderId()); // 결제키, 주문키
                                }

                                // Success is reported right after consumption starts, not after it
                                // finishes.
                                callback.onResult(JoypleResult.getSuccessResult(purchase));
                            }
                        });
                    }
                });
            }
        });
    }




    /**
     * Proceed with purchase into the external market.
     * @param itemName The item to purchase.
     * @param transactionId The transaction id of the external purchase.
     * @param callback The callback to handle buyItemWithExternalPurchase.
     */
    public void buyItemWithExternalPurchase(final String itemName, final String transactionId
            ,final JoypleResultCallback<IabPurchase> callback){

        // Unlike `buyItem`, this path does not check for an empty login user key; the current key,
        // possibly empty, is passed straight to the service.
        if(mBillingService == null){
            callback.onResult(JoypleResult.getFailResult(15,
                    "Market initialization failed. Please call after Market initialization."));

            JoypleLogManager.getInstance().sendErrorLog(
                    LogInfo.LogSubType.JOYPLE,
                    13050,
                    15,
                    "Market initialization failed. Please call after Market initialization."
            );
            return;
        }

        if(mBillingService == null){
            callback.onResult(JoypleResult.getFailResult(15,
                    "Cannot stop in-app purchase Service during async process. Will be stopped when async operation is finished."));
            return;
        }

        // The key is read when the call is made, so a user change during the external purchase
        // does not affect which key is sent.
        String userKey = Profile.getLoginUserKey();

        mBillingService.buyItemWithExternalPayment(itemName, userKey, transactionId, new JoypleResultCallback<IabPurchase>() {
            @Override
            public void onResult(JoypleResult<IabPurchase> result) {
                callback.onResult(result);
            }
        });

    }


    /**
     * Steps run in sequence and failures in the first two steps are only logged, never reported,
     * so the caller's result depends only on the final server request. Example: a failed inventory
     * query still leads to the unfinished-payment request and can end in success with no external
     * purchases recorded.
     */
    public void restoreItems(final JoypleResultCallback<IabRestoreItemInfo> callback) {

        if (mBillingService == null) {
            callback.onResult(JoypleResult.getFailResult(15, "Market initialization failed. Please call after Market initialization."));

            JoypleLogManager.getInstance().sendErrorLog(
                    LogInfo.LogSubType.JOYPLE,
                    13090,
                    15,
                    "Market initialization failed. Please call after Market initialization."
            );
            return;
        }

        if (TextUtils.isEmpty(Profile.getLoginUserKey())) {
            callback.onResult(JoypleResult.getFailResult(
                    -3600,
                    "BILLING_ERROR_INITIALIZE_NOT_USERKEY"));

            JoypleLogManager.getInstance().sendErrorLog(
                    LogInfo.LogSubType.JOYPLE,
                    13100,
                    -3600,
                    "BILLING_ERROR_INITIALIZE_NOT_USERKEY"
            );

            return;
        }

        // IAP 복원 결과 정보
        final IabRestoreItemInfo restoreItemInfo = new IabRestoreItemInfo();

        // Even on failure the chain continues with whatever content came back, possibly null;
        // `restoreItemsAsync` treats null as nothing to restore.
        mBillingService.requestPurchase(new JoypleResultCallback<IabInventory>() {
            @Override
            public void onResult(JoypleResult<IabInventory> result) {
                if (!result.isSuccess()) {
                    JoypleLogManager.getInstance().sendErrorLog(
                            LogInfo.LogSubType.SYSTEM,
                            13130,
                            result
                    );
                }

                // ExternalPurchase 복원 정보를 저장
                if (result.getContent() != null) {
                    restoreItemInfo.setExternalPurchase(result.getContent().getExternalPurchases());
                }

                // STEP 2: Restore item
                restoreItemsAsync(result.getContent(), new JoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        // Receipt re-save problems are logged here, but `restoreItemsAsync`
                        // reports success in every path, so this branch is not reached from that
                        // method.
                        if (!result.isSuccess()) {
                            JoypleLogManager.getInstance().sendErrorLog(
                                    LogInfo.LogSubType.JOYPLE,
                                    13110,
                                    result.getErrorCode(),
                                    result.getErrorMessage()
                            );
                        }

                        // STEP 3: 유저가 진행(진행형)중인 아이템 결제키 요청
                        JoypleIabAPI.requestPaymentFailRestore(Profile.getLoginUserKey(), new JoypleResultCallback<JSONObject>() {
                            @Override
                            public void onResult(JoypleResult<JSONObject> result) {
                                if (!result.isSuccess()) {
                                    // -109 is treated as a successful restore.
                                    if (result.getErrorCode() == -109) {
                                        // In this case `restoreItemInfo` has no payment keys set,
                                        // only the external purchases stored in the first step.
                                        callback.onResult(JoypleResult.getSuccessResult(restoreItemInfo));
                                    } else {
                                        callback.onResult(JoypleResult.getFailResult(result.getErrorCode(), result.getErrorMessage()));
                                        JoypleLogManager.getInstance().sendErrorLog(
                                                LogInfo.LogSubType.JOYPLE,
                                                13120,
                                                result
                                        );
                                    }
                                    return;
                                }

                                JoypleLogger.d(TAG + "restoreItems onSuccess!");

                                // STEP 4: Payment key 파싱
                                String paymentKeysTxt = result.getContent().optString("payment_key");

                                // `getPaymentKeys` cuts fixed-width slices from the
                                // comma-separated text; see that method for what happens with
                                // short or empty text.
                                restoreItemInfo.setPaymentKeys(getPaymentKeys(paymentKeysTxt));
                                callback.onResult(JoypleResult.getSuccessResult(restoreItemInfo));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * In-App Purchase Item restore, parallel processing.
     * @param inventory It's receipt information that return from API.
     */
    private void restoreItemsAsync(final IabInventory inventory, final JoypleResultCallback<Void> callback) {
        // Null inventory, null purchase list and empty list all count as success, so the chain in
        // `restoreItems` always moves on.
        if (inventory == null || inventory.getPurchases() == null || inventory.getPurchases().size() == 0) {
            callback.onResult(JoypleResult.getSuccessResult());
            return;
        }

        // Work runs on the shared thread pool because `await` below blocks until every receipt
        // callback arrives, and the final callback is invoked on that pool thread.
        JoypleThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // One count per purchase; every branch below must count down exactly once, or
                    // `await` never returns. Example: three purchases, one known subscription and
                    // two receipt saves, need one immediate count-down plus two from callbacks.
                    CountDownLatch restoreLatch = new CountDownLatch(inventory.getPurchases().size());

                    for (final IabPurchase purchase : inventory.getPurchases()) {
                        // Subscriptions already saved locally skip the receipt request.
                        LocalPayInfo localPayInfo = BillingUtils.getLocalPayInfo(mActivity, purchase.getPaymentKey());
                        // A subscription with a local record needs no receipt save; it is
                        // refreshed only when the market order id differs from the saved one,
                        // which happens when the subscription renews under a new order.
                        if (purchase.getItemType().equals("subs") && localPayInfo != null) {
                            if (!localPayInfo.getOrderId().equals(purchase.getOrderId())) {
                                BillingUtils.saveLocalPayInfo(mActivity, purchase.getPaymentKey(), purchase.getOrderId());
                                JoypleIabAPI.requestPaySubscriptionCheck(purchase.getToken(), null);
                            }
                            restoreLatch.countDown();
                        } else {
                            // Every other case, including subscriptions with no local record, goes
                            // through the server receipt save, and the count-down happens only
                            // inside its callback.
                            JoypleIabAPI.requestSaveReceipt(purchase, new JoypleResultCallback<JSONObject>() {
                                @Override
                                public void onResult(JoypleResult<JSONObject> result) {
                                    if (purchase.getItemType().equals("inapp")) {
                                        // Consumption depends on the error code, not on
                                        // `isSuccess`: it runs after a successful save and after
                                        // any failure other than -4, -5 or -30.
                                        if (result.getErrorCode() != -4 && result.getErrorCode() != -5 && result.getErrorCode() != -30) {
                                            JoypleLogger.d(TAG + "finished consume, errorCode : " + result.getErrorCode());
                                            // Consume purchased token
                                            consumePurchaseItem(purchase);
                                        }
                                    } else {
                                        // Non-"inapp" purchases get a local record after a
                                        // successful save, and also on -419, which additionally
                                        // triggers a subscription check; other failures leave no
                                        // record, so the next restore saves the receipt again.
                                        if (result.isSuccess()) {
                                            BillingUtils.saveLocalPayInfo(mActivity, purchase.getPaymentKey(), purchase.getOrderId());
                                        } else {
                                            if (result.getErrorCode() == -419) {
                                                BillingUtils.saveLocalPayInfo(mActivity, purchase.getPaymentKey(), purchase.getOrderId());

                                                JoypleIabAPI.requestPaySubscriptionCheck(purchase.getToken(), null);
                                            }

                                        }
                                    }

                                    restoreLatch.countDown();
                                }
                            });
                        }
                    }
                    // An exception anywhere in the loop, including an interrupted wait, skips the
                    // rest of the work but still reaches the success callback below.
                    restoreLatch.await();

                } catch (Exception ex) {
                    // TODO exception handling
                }

                // Always reports success once all purchases have counted down or the loop stopped
                // early.
                callback.onResult(JoypleResult.getSuccessResult());
            }
        });
    }

    /**
     * Google API: Request item consume to google withough callback result
     * @param purchase: it's purchase item
     */
    private void consumePurchaseItem(final IabPurchase purchase) {
        // Does nothing if billing was stopped in the meantime. The consume result is ignored, so
        // callers never learn whether consumption succeeded.
        if (mBillingService == null) {
            return;
        }

        mBillingService.consume(purchase, new JoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                // TODO: 콘솔 API 에러 처리 추가
            }
        });
    }

    /**
     * GooglePlay Billing API activity result handling
     *
     * @param requestCode The requestCode Passed in the onActivityResult override method.
     * @param resultCode The resultCode Passed in the onActivityResult override method.
     * @param data The data Passed in the onActivityResult override method.
     * @return The boolean result code indicating whether requestCode is a value defined by GooglePlay Billing API.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        // Returns false before initialisation, so the host activity treats the request code as not
        // handled by billing.
        if(mBillingService == null)
            return false;

        return mBillingService.handleActivityResult(requestCode, resultCode, data);

    }

    /**
     * Forwards the host activity's resume and pause to the active service; before `init` or after
     * `stopService` these calls do nothing.
     */
    public void onResume() {
        if (mBillingService != null) {
            mBillingService.onResume();
        }
    }

    public void onPause(){
        if(mBillingService != null){
            mBillingService.onPause();
        }
    }

    // Extracts the payment keys from the comma separated response text.
    private List<String> getPaymentKeys(String paymentKeysTxt) {
        // Builds the list from fixed character positions in each comma-separated piece, not by
        // parsing JSON.
        List<String> result = new LinkedList<String>();

        // Text with no commas gives one piece, and an empty text gives a single empty piece.
        String[] paymetKeysStrings = paymentKeysTxt.split(",");

        for (int i = 0; i < paymetKeysStrings.length; i++) {
            // The first piece is read from index 2 to 22 and later pieces from index 1 to 21, so
            // each key is 20 characters long. Example: "ab" followed by 20 characters, then ","
            // and "x" followed by 20 characters, yields both 20-character runs. A piece shorter
            // than its end index throws `StringIndexOutOfBoundsException`.
            if (i == 0) {
                result.add(paymetKeysStrings[i].substring(2, 22));
                continue;
            }

            result.add(paymetKeysStrings[i].substring(1, 21));
        }

        return result;
    }

    private IIabService createIabServe(Activity activity, JSONObject marketInfo) {
        // Selects the service implementation from the configured market. The Google and OneStore
        // versions come from manifest meta-data, and the other markets have a single
        // implementation each.
        switch (GameInfoManager.GetInstance().GetMarket()) {
            case GOOGLE:
                // Create BillingService, divided by version, version is retrieve from AndroidManifest.
                if (getGoogleBillingVersion(activity) == 2) {
                    // Any value other than 2 selects version 1, including 0 when the meta-data key
                    // is missing, since `Bundle.getInt` defaults to 0.
                    return new GoogleIabService_v2(mActivity);
                } else {
                    return new GoogleIabService_v1(mActivity);
                }

            case ONESTORE:
                final int clientApiVersion = getOneStoreClinetApiVersion(activity);
                // Only versions 4 and 5 are supported. Anything else, including the -1 failure
                // value or 0 for a missing key, falls through to `break` and then to null, which
                // `init` reports as a missing api_version.
                if (clientApiVersion == 4) {
                    return new OneStoreIabService_v4(mActivity, marketInfo, clientApiVersion);
                }
                else if (clientApiVersion == 5) {
                    return new OneStoreIabService_v5(mActivity, marketInfo, clientApiVersion);
                }
                break;

            case MYCARD:
                // MyCard's constructor takes no activity, only the server market info.
                return new MyCardIabService(marketInfo);

            case ALIPAY:
                return new AlipayIabService(mActivity, marketInfo);

            case AMAZON:
                return new AmazonIabService(mActivity);
              
            case PG_JOYPLE:
                return new PGJoypleIabService();

            default:
                return null;
        }
        return null;
    }

    private int getGoogleBillingVersion(Activity activity) {
        try {
            // Reads application-level meta-data from the manifest; `GET_META_DATA` is needed or
            // `metaData` is left null.
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                // A missing key returns 0, not 1, and the caller treats that as version 1.
                return ai.metaData.getInt("iap:google_billing_version");
            }

        } catch (PackageManager.NameNotFoundException e) {
            JoypleLogger.d(TAG + " Could not get package name " + e);
        }

        // Falls back to version 1 when no meta-data exists or the package lookup fails.
        return 1;
    }

    private int getOneStoreClinetApiVersion(Activity activity) {
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                // The version number is passed into the OneStore service constructors as well as
                // used to select the class.
                return ai.metaData.getInt("iap:api_version");
            }

        } catch (PackageManager.NameNotFoundException e) {
            JoypleLogger.d(TAG + " Could not get package name " + e);
        }

        return -1; // Failed cases
    }
}
