/*
 * Singleton that drives in-app billing by pairing a store-side payment service (IIabService) with
 * JoypleIabAPI server calls. init must first build and start the service from market info; most
 * other public calls check it through BillingUtils.CheckDefaultBilling and fail early, while
 * restoreSubscriptionItems talks only to the server. A purchase goes from a product lookup (cached
 * in mAvailableItems) to a request item, then either straight to the service or through a server
 * token, receipt saving and consumption. Restores merge pending store purchases, receipt saving
 * that waits on latches, and payment-key lists from the server. Activity results and resume/pause
 * events are forwarded to the service while it exists.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.internal.LocalPayInfo;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.log.collection.LogInfo;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance, reached only through GetInstance, so the service reference and
 * product cache are shared by every caller.
 */
public class JoypleBillingImpl {
    /**
     * Prefix joined directly to each debug message this class writes through JoypleLogger.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleBillingImpl.class);

    /**
     * Product details keyed by product id, filled only by queryInventory from service responses;
     * nothing here clears it, so entries survive stopService and a later init.
     */
    private final HashMap<String, AItemInfo> mAvailableItems = new HashMap<>();

    /**
     * Capacity-1 queue created on the first external purchase; it holds the product id of the
     * external purchase in progress, so a second caller blocks in put until the first purchase's
     * callback polls it out.
     */
    private LinkedBlockingQueue<String> mExternalPurchaseBlockingQueue;
    /**
     * Null until init builds a service, and set back to null by stopService or by a failed start;
     * the null checks and CheckDefaultBilling calls below all depend on it.
     */
    private IIabService mBillingService;

    /**
     * Holder idiom: the JVM creates INSTANCE the first time the holder class is loaded, which
     * happens on the first call here, and class initialization runs only once.
     */
    public static JoypleBillingImpl GetInstance() {
        return JoypleBillingImplHolder.INSTANCE;
    }

    private static final class JoypleBillingImplHolder {
        static final JoypleBillingImpl INSTANCE = new JoypleBillingImpl();
    }

    /**
     * 빌링 초기화
     *
     * @param activity activity
     */
    public void init(final Activity activity, final IJoypleResultCallback<Void> callback) {

        // The login user key is passed into request items and server calls later on, so without it
        // init fails with -3600, reports to the callback and logs code 13010 before anything is
        // created.
        if (ObjectUtils.isEmpty(Profile.getLoginUserKey())) {
            JoypleResult<Void> result = JoypleResult.GetFailResult(-3600, "BILLING_ERROR_INITIALIZE_NOT_USERKEY");
            callback.onResult(result);
            JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13010, result);
            return;
        }

        // A service already set means an earlier init got this far; success is returned without
        // fetching market info again. The field is assigned before startIabService finishes, so a
        // second init made during that start also returns success at once.
        if (mBillingService != null) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        // Market info comes first because it is the input for building the service; for markets
        // that don't need it the content is null and that null is what CreateIabServe receives.
        requestPaymentMarketInfo(new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> jsonObjectJoypleResult) {
                // A failed market-info request keeps its error code and message for the caller and
                // is logged as 13030.
                if (!jsonObjectJoypleResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(jsonObjectJoypleResult.getErrorCode(), jsonObjectJoypleResult.getErrorMessage()));
                    JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13030, jsonObjectJoypleResult);
                    return;
                }

                // BillingUtils picks and builds the service from the activity and the market JSON;
                // a failure here is returned as is and nothing is stored.
                final JoypleResult<IIabService> createIabService = BillingUtils.CreateIabServe(activity, jsonObjectJoypleResult.getContent());

                if (!createIabService.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(createIabService.getErrorCode(), createIabService.getErrorMessage()));
                    return;
                }
                // Stored before starting so the start callback can clear it on failure.
                mBillingService = createIabService.getContent();
                mBillingService.startIabService(new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> voidJoypleResult) {
                        if (!voidJoypleResult.isSuccess()) {
                            // Clearing the field makes later calls fail their billing check and
                            // lets the next init start over from the market-info request; the
                            // failure is logged as 13020.
                            mBillingService = null;
                            JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.SYSTEM, 13020, voidJoypleResult);
                        }
                        // The start result, success or failure, goes to the caller unchanged.
                        callback.onResult(voidJoypleResult);
                    }
                });
            }
        });
    }

    /**
     * 빌링 서비스 종료
     */
    public void stopService() {
        // Stopping and dropping the reference means the next init creates a new service; the
        // product cache is left as it is.
        if (mBillingService != null) {
            mBillingService.stopIabService();
            mBillingService = null;
        }
    }

    /**
     * 기존 바이 아이템 복구
     *
     * @param activity activity
     * @param callback 콜백 함수
     */
    public void restoreItems(final Activity activity, final IJoypleResultCallback<RestoreItemInfo> callback) {
        // Runs on the billing thread from JoypleThreadManager, because restoreItemsAsync blocks on
        // a latch until every receipt save has answered.
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.BILLING, new Runnable() {
            @Override
            public void run() {

                final JoypleResult<Void> checkBilling = BillingUtils.CheckDefaultBilling(mBillingService);

                if (!checkBilling.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(checkBilling.getErrorCode(), checkBilling.getErrorMessage()));
                    return;
                }

                // Store-side purchases are restored first; restoreItemWithPG always reports
                // success, so the server's fail-restore lookup below always runs and adds payment
                // keys to the same RestoreItemInfo.
                restoreItemWithPG(activity, new IJoypleResultCallback<RestoreItemInfo>() {
                    @Override
                    public void onResult(final JoypleResult<RestoreItemInfo> restoreItemWithPGResult) {

                        JoypleIabAPI.requestPaymentFailRestore(Profile.getLoginUserKey(), new IJoypleResultCallback<JSONObject>() {
                            @Override
                            public void onResult(JoypleResult<JSONObject> jsonObjectJoypleResult) {
                                if (!jsonObjectJoypleResult.isSuccess()) {
                                    // 조이풀 DB에 저장된 내역이 없을경우
                                    if (jsonObjectJoypleResult.getErrorCode() == -109) {
                                        // Here the caller still gets the external purchases found
                                        // by the PG restore, but no payment keys.
                                        callback.onResult(JoypleResult.GetSuccessResult(restoreItemWithPGResult.getContent()));
                                    } else {
                                        callback.onResult(JoypleResult.GetFailResult(jsonObjectJoypleResult.getErrorCode(), jsonObjectJoypleResult.getErrorMessage()));
                                        // Any other server error discards the PG result, fails the
                                        // whole restore and is logged as 13120.
                                        JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13120, jsonObjectJoypleResult);
                                    }
                                    return;
                                }

                                JoypleLogger.d(TAG + "restoreItems onSuccess!");
                                final String paymentKeys;
                                // optString gives an empty string when payment_key is missing;
                                // GetPaymentKeys turns the string into the list stored alongside
                                // the external purchases.
                                paymentKeys = jsonObjectJoypleResult.getContent().optString("payment_key");
                                RestoreItemInfo restoreItemInfo = restoreItemWithPGResult.getContent();
                                restoreItemInfo.setPaymentKeys(BillingUtils.GetPaymentKeys(paymentKeys));
                                callback.onResult(JoypleResult.GetSuccessResult(restoreItemInfo));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 기존 바이 아이템 복구 History용
     *
     * @param activity activity
     * @param callback 콜백 함수
     */
    public void restoreItemsWithHistory(final Activity activity, final IJoypleResultCallback<RestoreItemInfo> callback) {

        // Unlike restoreItems this runs on the caller's thread; the latch waits happen later, on
        // whichever thread delivers the purchase-history callback.
        final JoypleResult<Void> checkBilling = BillingUtils.CheckDefaultBilling(mBillingService);

        if (!checkBilling.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(checkBilling.getErrorCode(), checkBilling.getErrorMessage()));
            return;
        }

        // Asks the store service for purchase history instead of current purchases, then hands the
        // list to requestPurchaseHistoryRestore.
        mBillingService.requestPurchaseHistory(new IJoypleResultCallback<List<APurchase>>() {
            @Override
            public void onResult(final JoypleResult<List<APurchase>> uncachedInventoryJoypleResult) {
                if (!uncachedInventoryJoypleResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(uncachedInventoryJoypleResult.getErrorCode(), uncachedInventoryJoypleResult.getErrorMessage()));
                    return;
                }
                final List<APurchase> purchaseList;
                purchaseList = uncachedInventoryJoypleResult.getContent();

                // An empty history returns an empty RestoreItemInfo with no server call.
                if (purchaseList.size() == 0) {
                    callback.onResult(JoypleResult.GetSuccessResult(new RestoreItemInfo()));
                    return;
                }

                // The payment-key list from the history restore becomes the only content of the
                // result; unlike restoreItems, no external purchases are set.
                requestPurchaseHistoryRestore(purchaseList, new IJoypleResultCallback<List<String>>() {
                    @Override
                    public void onResult(JoypleResult<List<String>> historyRestoreItemWithPGResult) {
                        if (!historyRestoreItemWithPGResult.isSuccess()) {
                            callback.onResult(JoypleResult.GetFailResult(historyRestoreItemWithPGResult.getErrorCode(), historyRestoreItemWithPGResult.getErrorMessage()));
                            return;
                        }

                        RestoreItemInfo historyRestore = new RestoreItemInfo();
                        historyRestore.setPaymentKeys(historyRestoreItemWithPGResult.getContent());
                        callback.onResult(JoypleResult.GetSuccessResult(historyRestore));
                    }
                });
            }
        });
    }

    /**
     * 구독 아이템 복구
     *
     * @param callback 콜백 함수
     */
    public void restoreSubscriptionItems(final IJoypleResultCallback<RestoreItemInfo> callback) {
        // Server-only path: it doesn't check mBillingService, so it can run before init, though it
        // still sends the login user key.
        JoypleIabAPI.requestSubscriptionItemsRestore(Profile.getLoginUserKey(), new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> jsonObjectJoypleResult) {
                if (!jsonObjectJoypleResult.isSuccess()) {
                    // 조이풀 DB에 저장된 내역이 없을경우
                    if (jsonObjectJoypleResult.getErrorCode() == -109) {
                        // Same -109 handling as restoreItems, but with no PG result to fall back
                        // on, so the caller gets an empty RestoreItemInfo marked as success.
                        RestoreItemInfo emptyRestoreItemInfo = new RestoreItemInfo();
                        callback.onResult(JoypleResult.GetSuccessResult(emptyRestoreItemInfo));
                    } else {
                        callback.onResult(JoypleResult.GetFailResult(jsonObjectJoypleResult.getErrorCode(), jsonObjectJoypleResult.getErrorMessage()));
                        JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13120, jsonObjectJoypleResult);
                    }
                    return;
                }

                JoypleLogger.d(TAG + "restoreItems onSuccess!");
                final String paymentKeys;
                // payment_key is read as one string and split into a list by GetPaymentKeys; a
                // missing key gives an empty string.
                paymentKeys = jsonObjectJoypleResult.getContent().optString("payment_key");
                RestoreItemInfo restoreItemInfo = new RestoreItemInfo();
                restoreItemInfo.setPaymentKeys(BillingUtils.GetPaymentKeys(paymentKeys));
                callback.onResult(JoypleResult.GetSuccessResult(restoreItemInfo));
            }
        });
    }

    /**
     * 상품 정보 쿼리
     *
     * @param isSubscriptionItem 구독상품 여부
     * @param productId          상품 id
     * @param callback           콜백 함수
     */
    public void queryInventory(boolean isSubscriptionItem, String productId, IJoypleResultCallback<List<AItemInfo>> callback) {
        // A new mutable list is needed because the list overload removes cached ids from the list
        // it is given.
        List<String> productIds = new ArrayList<>();
        productIds.add(productId);

        queryInventory(isSubscriptionItem, productIds, callback);
    }

    /**
     * 상품 정보 쿼리
     *
     * @param isSubscriptionItem 구독상품 여부
     * @param productIds         상품 id 리스트
     * @param callback           콜백 함수
     */
    public void queryInventory(boolean isSubscriptionItem, List<String> productIds, IJoypleResultCallback<List<AItemInfo>> callback) {
        // Checked first so that neither the cache nor the service is used while billing isn't
        // ready.
        final JoypleResult<Void> checkBilling = BillingUtils.CheckDefaultBilling(mBillingService);

        if (!checkBilling.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(checkBilling.getErrorCode(), checkBilling.getErrorMessage()));
            return;
        }

        final List<AItemInfo> retItemInfo = new ArrayList<>();

        // Walks backwards so remove(i) never shifts an index not yet visited. Example: ids [a, b,
        // c] with b cached: i=2 keeps c, i=1 adds b and removes it leaving [a, c], i=0 keeps a.
        // The caller's list is changed in place, and cached items come first in the result, in
        // reverse order.
        for (int i = productIds.size() - 1; i >= 0; i--) {
            AItemInfo item = mAvailableItems.get(productIds.get(i));

            if (item != null) {
                retItemInfo.add(item);
                productIds.remove(i);
            }
        }

        // When every id was cached, the service is not called.
        if (productIds.size() == 0) {
            callback.onResult(JoypleResult.GetSuccessResult(retItemInfo));
            return;
        }

        // Only the ids still in the list, the ones not in the cache, are sent to the service.
        mBillingService.requestItemDetails(isSubscriptionItem, productIds, new IJoypleResultCallback<List<AItemInfo>>() {
            @Override
            public void onResult(JoypleResult<List<AItemInfo>> queryInventoryJoypleResult) {

                // A service failure is passed through only when nothing came from the cache; with
                // some cached items the failure is dropped and the partial list is returned as
                // success.
                if (!queryInventoryJoypleResult.isSuccess() && retItemInfo.size() == 0) {
                    JoypleLogger.d(TAG + "failed Query Inventory");
                    callback.onResult(queryInventoryJoypleResult);
                    return;
                }

                JoypleLogger.d(TAG + "success Query Inventory");
                // Content is checked for null because the partial-success path above can reach
                // this point with a failed result.
                if (queryInventoryJoypleResult.getContent() != null) {
                    for (AItemInfo itemInfo : queryInventoryJoypleResult.getContent()) {
                        // Each returned item is cached under its own product id, so later lookups
                        // for that id don't reach the service.
                        mAvailableItems.put(itemInfo.getProductId(), itemInfo);
                    }
                    retItemInfo.addAll(queryInventoryJoypleResult.getContent());
                }

                callback.onResult(JoypleResult.GetSuccessResult(retItemInfo));
            }
        });
    }

    /**
     * 상품 바이
     *
     * @param activity           activity
     * @param isSubscriptionItem 구독여부
     * @param productId          상품 ID
     * @param quantity           수량
     * @param developerPayload   개발사 보안 페이로드
     * @param extraInfo          기타 정보
     * @param callback           콜백함수
     */
    public void buyItem(final Activity activity, final boolean isSubscriptionItem, final String productId, final int quantity, final String developerPayload, final String extraInfo, final IJoypleResultCallback<String> callback) {

        // The billing check comes before the request item is built, so an unready service fails
        // fast without a product lookup.
        final JoypleResult<Void> checkBilling = BillingUtils.CheckDefaultBilling(mBillingService);

        if (!checkBilling.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(checkBilling.getErrorCode(), checkBilling.getErrorMessage()));
            return;
        }

        final ARequestItem requestItem;
        // The request item is built before the product lookup; whether it is valid is only read
        // after the lookup has attached the store item info.
        requestItem = ARequestItem.createInAppItem(Profile.getLoginUserKey(), isSubscriptionItem, productId, quantity, developerPayload, extraInfo);

        queryInventory(isSubscriptionItem, productId, new IJoypleResultCallback<List<AItemInfo>>() {
            @Override
            public void onResult(JoypleResult<List<AItemInfo>> queryInventoryResult) {
                if (!queryInventoryResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(queryInventoryResult.getErrorCode(), queryInventoryResult.getErrorMessage()));
                    return;
                }

                // An unknown product gives an empty list, and then no PG item info is attached;
                // getCreateResult decides whether the request can still go ahead.
                if (queryInventoryResult.getContent().size() > 0) {
                    requestItem.setPGItemInfo(queryInventoryResult.getContent().get(0));
                }

                final ARequestItem.InAppItemResult requestItemResult = requestItem.getCreateResult();
                // An invalid request item fails with its own response code and message and is
                // logged as 13070.
                if (!requestItemResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(requestItemResult.getResponse(), requestItemResult.getMessage()));
                    JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13070, requestItemResult.getResponse(), requestItemResult.getMessage());
                    return;
                }

                // For the PG_JOYPLE market the service buys with a null token and the payment key
                // comes straight from the purchase, with no receipt saving or consumption here.
                if (requestItem.getMarket() == Market.PG_JOYPLE) {
                    JoypleLogger.d(TAG + "launchPurchaseFlow!!!");
                    mBillingService.buyItem(activity, requestItem, null, new IJoypleResultCallback<APurchase>() {
                        @Override
                        public void onResult(final JoypleResult<APurchase> purchaseResult) {

                            if (!purchaseResult.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(purchaseResult.getErrorCode(), purchaseResult.getErrorMessage()));
                                return;
                            }

                            final APurchase purchase = purchaseResult.getContent();
                            callback.onResult(JoypleResult.GetSuccessResult(purchase.getPaymentKey()));
                        }
                    });
                } else {
                    // Other markets first get a purchase token from the server; that JSON is
                    // passed into the store purchase.
                    JoypleIabAPI.requestPaymentIabToken(requestItem, new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> requestPaymentIabTokenJoypleResult) {

                            if (!requestPaymentIabTokenJoypleResult.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(requestPaymentIabTokenJoypleResult));
                                return;
                            }

                            JoypleLogger.d(TAG + "launchPurchaseFlow!!!");
                            mBillingService.buyItem(activity, requestItem, requestPaymentIabTokenJoypleResult.getContent(), new IJoypleResultCallback<APurchase>() {
                                @Override
                                public void onResult(final JoypleResult<APurchase> purchaseResult) {

                                    if (!purchaseResult.isSuccess()) {
                                        callback.onResult(JoypleResult.GetFailResult(purchaseResult.getErrorCode(), purchaseResult.getErrorMessage()));
                                        return;
                                    }

                                    final APurchase purchase = purchaseResult.getContent();
                                    // The receipt is saved on the server before anything is
                                    // consumed, so a successful store purchase is consumed only
                                    // once the server has it or the error code allows it.
                                    JoypleIabAPI.requestSaveReceipt(purchase, new IJoypleResultCallback<JSONObject>() {
                                        @Override
                                        public void onResult(JoypleResult<JSONObject> requestSaveReceiptJoypleResult) {

                                            if (!requestSaveReceiptJoypleResult.isSuccess()) {
                                                // Subscriptions are never consumed on this failure
                                                // path; other items are consumed only when IsConsume
                                                // accepts the save error code, and the caller is
                                                // told about the failure either way.
                                                if (!purchase.isSubScription() && BillingUtils.IsConsume(requestSaveReceiptJoypleResult.getErrorCode())) {
                                                    consumePurchaseItem(purchase);
                                                }
                                                callback.onResult(JoypleResult.GetFailResult(requestSaveReceiptJoypleResult.getErrorCode(), requestSaveReceiptJoypleResult.getErrorMessage()));
                                                return;
                                            }

                                            // Subscriptions record paymentKey to orderId on the
                                            // device, which restoreItemsAsync later compares to
                                            // decide whether an acknowledged subscription needs
                                            // its receipt saved again.
                                            if (purchase.isSubScription()) {
                                                final String paymentKey;
                                                final String orderId;
                                                paymentKey = purchase.getPaymentKey();
                                                orderId = purchase.getOrderId();
                                                BillingUtils.SaveLocalPayInfo(activity, paymentKey, orderId);
                                            }

                                            // Consumption is requested for every saved purchase,
                                            // subscriptions included; its result is ignored and
                                            // doesn't delay the success callback.
                                            consumePurchaseItem(purchase);

                                            callback.onResult(JoypleResult.GetSuccessResult(purchase.getPaymentKey()));
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * 상품 바이 External
     *
     * @param activity         activity
     * @param productId        상품 ID
     * @param developerPayload 개발사 보안 페이로드
     * @param callback         콜백함수
     */
    public void buyItemWithExternalPurchase(final Activity activity, final String productId, final String developerPayload, final IJoypleResultCallback<String> callback) {

        // Handed to the billing thread because the blocking put below can wait until another
        // external purchase finishes.
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.BILLING, new Runnable() {
            @Override
            public void run() {

                final JoypleResult<Void> checkBilling = BillingUtils.CheckDefaultBilling(mBillingService);

                if (!checkBilling.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(checkBilling.getErrorCode(), checkBilling.getErrorMessage()));
                    return;
                }

                // 한 번에 하나의 외부 결제만 진행되도록 용량 1의 큐로 막는다
                if (mExternalPurchaseBlockingQueue == null) {
                    // Created once and reused by every later external purchase.
                    mExternalPurchaseBlockingQueue = new LinkedBlockingQueue<>(1);
                }

                try {
                    // Blocks while another external purchase holds the single slot.
                    mExternalPurchaseBlockingQueue.put(productId);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
                }

                mBillingService.buyItemWithExternalPayment(productId, Profile.getLoginUserKey(), developerPayload, new IJoypleResultCallback<APurchase>() {
                    @Override
                    public void onResult(final JoypleResult<APurchase> purchaseResult) {
                        // The slot is freed before the outcome is checked, so a failed purchase
                        // lets the next one proceed as well.
                        mExternalPurchaseBlockingQueue.poll();
                        if (!purchaseResult.isSuccess()) {
                            callback.onResult(JoypleResult.GetFailResult(purchaseResult.getErrorCode(), purchaseResult.getErrorMessage()));
                            return;
                        }

                        final APurchase purchase = purchaseResult.getContent();
                        callback.onResult(JoypleResult.GetSuccessResult(purchase.getPaymentKey()));
                    }
                });
            }
        });
    }

    /**
     * 구독 정보 요청
     *
     * @param callback 콜백 함수
     */
    public void requestSubscriptions(final IJoypleResultCallback<List<SubscriptionInfo>> callback) {
        // Needs a ready billing service even though the subscription list itself comes from the
        // server.
        final JoypleResult<Void> checkBilling = BillingUtils.CheckDefaultBilling(mBillingService);

        if (!checkBilling.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(checkBilling.getErrorCode(), checkBilling.getErrorMessage()));
            return;
        }

        JoypleIabAPI.requestSubscriptions(Profile.getLoginUserKey(), new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> jsonObjectJoypleResult) {
                if (!jsonObjectJoypleResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(jsonObjectJoypleResult.getErrorCode(), jsonObjectJoypleResult.getErrorMessage()));
                    return;
                }

                // A missing subscriptions array is reported as -500, while an empty array gives an
                // empty list as success.
                final JSONArray jsonArray = jsonObjectJoypleResult.getContent().optJSONArray("subscriptions");
                if (jsonArray == null) {
                    callback.onResult(JoypleResult.GetFailResult(-500, "subscriptions is Empty"));
                    return;
                }

                final List<SubscriptionInfo> subscriptions = new ArrayList<>();
                for (int index = 0; index < jsonArray.length(); ++index) {
                    final JSONObject jsonSubscription = jsonArray.optJSONObject(index);
                    // Entries that are not JSON objects are skipped rather than failing the whole
                    // list.
                    if (jsonSubscription == null) {
                        continue;
                    }

                    final SubscriptionInfo subscriptionInfo = new SubscriptionInfo(jsonSubscription);
                    subscriptions.add(subscriptionInfo);
                }

                callback.onResult(JoypleResult.GetSuccessResult(subscriptions));
            }
        });
    }

    // 결제 관련 마켓 정보 요청
    private void requestPaymentMarketInfo(final IJoypleResultCallback<JSONObject> callback) {

        // Markets that don't need market info skip the network call and succeed with null content,
        // which init passes on to CreateIabServe.
        if (!JoypleGameInfoManager.GetInstance().getMarket().isRequiredMarketInfo()) {
            callback.onResult(JoypleResult.GetSuccessResult(null));
            return;
        }

        // The server result, success or failure, is passed on without change.
        JoypleIabAPI.requestPaymentMarketInfo(new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                callback.onResult(result);
            }
        });
    }

    /**
     * Asks the service for current purchases and passes them to restoreItemsAsync; a failed
     * request is only logged as 13130, and its null content then counts as nothing to restore.
     */
    private void restoreItemWithPG(final Activity activity, final IJoypleResultCallback<RestoreItemInfo> callback) {
        mBillingService.requestPurchase(new IJoypleResultCallback<IabInventory>() {
            @Override
            public void onResult(final JoypleResult<IabInventory> requestPurchaseJoypleResult) {
                if (!requestPurchaseJoypleResult.isSuccess()) {
                    JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.SYSTEM, 13130, requestPurchaseJoypleResult);
                }
                final IabInventory requestInventory;
                requestInventory = requestPurchaseJoypleResult.getContent();
                restoreItemsAsync(activity, requestPurchaseJoypleResult.getContent(), new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> restoreAsyncResult) {

                        // restoreItemsAsync failures are logged as 13110 but don't change the
                        // result, which is always success.
                        if (!restoreAsyncResult.isSuccess()) {
                            JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13110, restoreAsyncResult.getErrorCode(), restoreAsyncResult.getErrorMessage());
                        }

                        RestoreItemInfo retItemInfo;
                        retItemInfo = new RestoreItemInfo();
                        // 외부 결제 복구
                        if (requestInventory != null) {
                            retItemInfo.setExternalPurchase(requestInventory.getExternalPurchases());
                        }

                        callback.onResult(JoypleResult.GetSuccessResult(retItemInfo));
                    }
                });
            }
        });
    }

    /**
     * Processes each pending purchase and calls back only after all of them are handled, blocking
     * the calling thread on a latch sized to the purchase count.
     */
    private void restoreItemsAsync(final Activity activity, final IabInventory inventory, final IJoypleResultCallback<Void> callback) {

        // Null or empty inventories succeed at once without creating a latch.
        if (inventory == null || inventory.getPurchases() == null || inventory.getPurchases().size() == 0) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        try {
            // Every path in the loop must count the latch down exactly once, either in the skip
            // branch or in the receipt callback, or await never returns.
            final CountDownLatch latch = new CountDownLatch(inventory.getPurchases().size());

            for (final APurchase purchase : inventory.getPurchases()) {
                // An acknowledged subscription with a stored record skips the receipt save. If the
                // stored order id differs, the new order id is saved and a subscription check is
                // sent with no callback. Example: stored "A", purchase "B" leads to save and
                // check; stored "B" only counts down.
                if (purchase.isSubScription() && purchase.isAcknowledged()) {
                    final String paymentKey;
                    paymentKey = purchase.getPaymentKey();
                    final LocalPayInfo localPayInfo;
                    localPayInfo = BillingUtils.GetLocalPayInfo(activity, paymentKey);

                    if (localPayInfo != null) {
                        if (!localPayInfo.getOrderId().equals(purchase.getOrderId())) {
                            BillingUtils.SaveLocalPayInfo(activity, paymentKey, purchase.getOrderId());

                            JoypleIabAPI.requestPaySubscriptionCheck(purchase.getToken(), null);
                        }
                        latch.countDown();
                        continue;
                    }
                }

                // Every other purchase, and subscriptions without a stored record, has its receipt
                // saved on the server before the consume decision.
                JoypleIabAPI.requestSaveReceipt(purchase, new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> saveReceiptResult) {
                        // Consumed when the save worked or when IsConsume accepts the error code;
                        // any other error leaves the purchase unconsumed.
                        if (saveReceiptResult.isSuccess() || BillingUtils.IsConsume(saveReceiptResult.getErrorCode())) {
                            JoypleLogger.d(TAG + "finished consume, errorCode : " + saveReceiptResult.getErrorCode());
                            consumePurchaseItem(purchase);

                            if (purchase.isSubScription()) {
                                final String paymentKey;
                                final String orderId;
                                paymentKey = purchase.getPaymentKey();
                                orderId = purchase.getOrderId();
                                BillingUtils.SaveLocalPayInfo(activity, paymentKey, orderId);

                                // For subscriptions, error -419 also triggers a subscription check
                                // with the purchase token after the local record is saved.
                                if (saveReceiptResult.getErrorCode() == -419) {
                                    JoypleIabAPI.requestPaySubscriptionCheck(purchase.getToken(), null);
                                }
                            }
                        }

                        // Counted down outside the branch so that failed saves still release the
                        // latch.
                        latch.countDown();
                    }
                });
            }

            // Waits for every purchase; any exception is only printed, and success is reported
            // anyway.
            latch.await();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always success, whatever happened to the individual receipt saves.
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    /**
     * Splits history purchases by payment key: those with a key take the legacy server path and
     * those with an empty key take the new path. Both block until answered, and the keys the
     * caller finally gets come from the fail-restore lookup.
     */
    private void requestPurchaseHistoryRestore(List<APurchase> purchaseList, final IJoypleResultCallback<List<String>> callback) {
        final List<APurchase> purchaseArr;
        final List<APurchase> purchaseNewArr;
        purchaseArr = new ArrayList<>();
        purchaseNewArr = new ArrayList<>();

        for (final APurchase purchase : purchaseList) {
            if (purchase.getPaymentKey().isEmpty()) {
                purchaseNewArr.add(purchase);
            } else {
                purchaseArr.add(purchase);
            }
        }


        final List<String> paymentKeys = new ArrayList<>();

        // The legacy call waits for the server and consumes as it goes; nothing it returns affects
        // this method's flow.
        if (purchaseArr.size() > 0) {
            // 기존 로직
            requestPurchaseHistoryLegacy(purchaseArr);
        }

        if (purchaseNewArr.size() > 0) {
            // 새로운 로직
            JoypleResult<Void> result;
            // Only the new path can stop the restore; its failure, with -109 excluded, ends here
            // before the fail-restore lookup.
            result = requestPurchaseHistoryNew(purchaseNewArr);

            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                return;
            }

        }

        // The payment keys returned to the caller come from this server list; -109 gives an empty
        // list marked as success.
        JoypleIabAPI.requestPaymentFailRestore(Profile.getLoginUserKey(), new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> jsonObjectJoypleResult) {
                if (!jsonObjectJoypleResult.isSuccess()) {
                    // 조이풀 DB에 저장된 내역이 없을경우
                    if (jsonObjectJoypleResult.getErrorCode() == -109) {
                        callback.onResult(JoypleResult.GetSuccessResult(new ArrayList<String>()));
                    } else {
                        callback.onResult(JoypleResult.GetFailResult(jsonObjectJoypleResult.getErrorCode(), jsonObjectJoypleResult.getErrorMessage()));
                        // Any other error fails the history restore and is logged as 13120, the
                        // same code as the other restores.
                        JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13120, jsonObjectJoypleResult);
                    }
                    return;
                }

                JoypleLogger.d(TAG + "restoreItems onSuccess!");
                final String resPaymentKeys;
                resPaymentKeys = jsonObjectJoypleResult.getContent().optString("payment_key");
                callback.onResult(JoypleResult.GetSuccessResult(BillingUtils.GetPaymentKeys(resPaymentKeys)));
            }
        });
    }

    /**
     * Synchronous wrapper: sends the purchases' original JSON as one array string, blocks on a
     * latch of one until the server answers, and returns the builder's result. A -109 answer sets
     * the same status as full success.
     */
    private JoypleResult<Void> requestPurchaseHistoryNew(final List<APurchase> requestPurchaseList) {
        final JoypleResult.Builder<Void> resultBuilder = new JoypleResult.Builder<>();
        final JSONArray purchaseArr;

        purchaseArr = new JSONArray();

        for (final APurchase purchase : requestPurchaseList) {
            try {
                // A purchase that raises JSONException here is left out of the request.
                purchaseArr.put(purchase.getOriginalJson());
            } catch (JSONException e) {

            }
        }

        JoypleLogger.d(TAG + "purchaseNewArr json : " + purchaseArr.toString());

        final CountDownLatch countDownLatch = new CountDownLatch(1);

        JoypleIabAPI.requestPurchaseHistoryRestoreNew(Profile.getLoginUserKey(), purchaseArr.toString(), new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> jsonObjectJoypleResult) {
                if (!jsonObjectJoypleResult.isSuccess()) {
                    if (jsonObjectJoypleResult.getErrorCode() == -109) {
                        resultBuilder.status(1);
                    } else {
                        resultBuilder.status(0);
                        resultBuilder.error(jsonObjectJoypleResult.getErrorCode(), jsonObjectJoypleResult.getErrorMessage());
                    }
                    countDownLatch.countDown();
                    return;
                }

                JoypleLogger.d(TAG + "history restoreItems onSuccess!");
                final JSONArray resRestores;
                // Receipts are read from the restores array; entries that are not objects or have
                // empty receipts are skipped.
                resRestores = jsonObjectJoypleResult.getContent().optJSONArray("restores");
                final List<String> tokens = new ArrayList<>();
                if (resRestores != null) {
                    final int restoresSize = resRestores.length();
                    for (int index = 0; index < restoresSize; index++) {
                        final JSONObject restoreObj;
                        restoreObj = resRestores.optJSONObject(index);

                        if (restoreObj == null) {
                            continue;
                        }

                        final String receipt;
                        receipt = restoreObj.optString("receipt");

                        if (!TextUtils.isEmpty(receipt)) {
                            tokens.add(receipt);
                        }
                    }
                }

                final List<APurchase> tempList = new ArrayList<>();

                // Each receipt is matched to the first purchase with the same token, and only
                // matched purchases are consumed. Example: receipts [t2] with purchase tokens [t1,
                // t2] consume only t2, and t1 stays pending.
                for (final String token : tokens) {
                    for (final APurchase purchase : requestPurchaseList) {
                        if (token.equals(purchase.getToken())) {
                            tempList.add(purchase);
                            break;
                        }
                    }
                }


                consumePurchaseItemWithList(tempList);
                // Status is set before counting down so the waiting thread reads the finished
                // builder.
                resultBuilder.status(1);
                countDownLatch.countDown();
            }
        });

        try {
            // If the wait is interrupted, the result is built from whatever the builder holds at
            // that moment.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return resultBuilder.build();
    }

    /**
     * Legacy counterpart of requestPurchaseHistoryNew: posts the purchases' original JSON and
     * blocks until the server answers. Success or -109 consumes every purchase in the list; any
     * other error consumes none.
     */
    private void requestPurchaseHistoryLegacy(final List<APurchase> requestPurchaseList) {
        final JoypleResult.Builder<List<String>> resultBuilder = new JoypleResult.Builder<>();

        resultBuilder.status(1);
        resultBuilder.content(new ArrayList<String>());

        final JSONArray purchaseArr = new JSONArray();

        for (final APurchase purchase : requestPurchaseList) {
            try {
                purchaseArr.put(purchase.getOriginalJson());
            } catch (JSONException e) {

            }
        }

        JoypleLogger.d(TAG + "purchaseLegacyArr json : " + purchaseArr.toString());

        final CountDownLatch countDownLatch = new CountDownLatch(1);

        JoypleIabAPI.requestPurchaseHistoryRestore(Profile.getLoginUserKey(), purchaseArr.toString(), new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> jsonObjectJoypleResult) {
                if (!jsonObjectJoypleResult.isSuccess()) {
                    if (jsonObjectJoypleResult.getErrorCode() == -109) {
                        consumePurchaseItemWithList(requestPurchaseList);
                    }
                    countDownLatch.countDown();
                    return;
                }

                consumePurchaseItemWithList(requestPurchaseList);
                final String resPaymentKeys;
                resPaymentKeys = jsonObjectJoypleResult.getContent().optString("payment_key");
                // The parsed payment keys are placed in the builder before the latch is released.
                resultBuilder.content(BillingUtils.GetPaymentKeys(resPaymentKeys));
                countDownLatch.countDown();
            }
        });

        try {
            // An interrupted wait is only printed, and the method returns without waiting for the
            // server.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        resultBuilder.build();
    }

    /**
     * Does nothing once the service is gone; the consume result is never checked, so callers can't
     * see whether it worked.
     */
    private void consumePurchaseItem(final APurchase purchase) {
        if (mBillingService == null) {
            return;
        }

        // Called from both purchase and restore paths, which go on without waiting for this
        // consume to finish.
        mBillingService.consume(purchase, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> voidResult) {

            }
        });
    }

    /**
     * A null list or a missing service is ignored; otherwise each purchase is consumed on its own
     * through consumePurchaseItem.
     */
    private void consumePurchaseItemWithList(List<APurchase> purchaseList) {
        if (mBillingService == null || purchaseList == null) {
            return;
        }

        for (APurchase purchase : purchaseList) {
            consumePurchaseItem(purchase);
        }
    }

    /**
     * Returns false while no service exists, leaving the activity result to other handlers;
     * otherwise the service's answer is returned.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mBillingService == null) {
            return false;
        }

        return mBillingService.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lifecycle events reach the service only while one exists, so calls before init or after
     * stopService do nothing.
     */
    public void onResume() {
        if (mBillingService != null) {
            mBillingService.onResume();
        }
    }

    public void onPause() {
        if (mBillingService != null) {
            mBillingService.onPause();
        }
    }


}
