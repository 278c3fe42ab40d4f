/*
 * Central billing entry point: it creates a store-specific billing service at init and routes
 * purchases, restores, price lookups and external purchases through that service and server API
 * calls, delivering every outcome through callbacks. It shares a reference to the live service, a
 * product-info cache, a single busy flag guarded by a lock, a restore counter and a one-slot queue
 * for external purchases. init (with the billing user key already stored) must succeed before
 * buyItem, restoreItemsWithHistory, uncached queryInventory calls or the store part of
 * restoreItems can do any work. init, buyItem, restoreItems and restoreItemsWithHistory take the
 * busy flag with flagStartAsync and release it with flagEndAsync, so only one of them runs at a
 * time.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.internal.LocalPayInfo;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.core.OnceJoypleResultCallback;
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
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetInstance hands out one shared instance, but the constructor is public, so any other instance
 * gets its own service, cache and busy flag.
 */
public class JoypleBillingService {

    private final static String TAG = JoypleUtil.GetClassTagName(JoypleBillingService.class);

    /**
     * The JVM runs this holder's static initializer once, on the first GetInstance call, so the
     * shared instance is created lazily and only once.
     */
    private static final class JoypleBillingImplHolder {
        static final JoypleBillingService INSTANCE = new JoypleBillingService();
    }

    public static JoypleBillingService GetInstance() {
        return JoypleBillingImplHolder.INSTANCE;
    }

    /**
     * Null until init creates a service, and reset to null if startIabService fails or stopService
     * runs. Methods read it once into a local, so a later change does not swap the service out in
     * the middle of a flow.
     */
    private final AtomicReference<IIabService> mBillingServiceRef;

    /**
     * Maps product id to item info from earlier queryInventory calls. This class only ever adds
     * entries, so an id answered once is never requested from the store again.
     */
    private final HashMap<String, AItemInfo> mAvailableItems;

    /**
     * Guards mAsyncInProgress and mAsyncOperation together, so the check and the set in
     * flagStartAsync happen as one step.
     */
    private final Object mAsyncInProgressLock;
    private boolean mAsyncInProgress;
    /**
     * Name of the running operation, used only in the busy error message and logs. It is empty
     * while idle.
     */
    private String mAsyncOperation;

    /**
     * One-based count of purchases handled in the current restoreItemsAsync run. The completion
     * callback fires when it equals the purchase count.
     */
    private int mRestoreIndex;

    /**
     * Created on first external purchase with capacity 1. put blocks while another token is in the
     * slot, which keeps external purchases one at a time.
     */
    private LinkedBlockingQueue<String> mExternalPurchaseBlockingQueue;

    /**
     * Starts idle, with no service and an empty cache.
     */
    public JoypleBillingService() {
        mAsyncInProgressLock = new Object();
        mAsyncInProgress = false;
        mAsyncOperation = "";
        mBillingServiceRef = new AtomicReference<>();
        mAvailableItems = new HashMap<>();

        mRestoreIndex = 1;
    }

    /**
     * 빌링 서비스 초기화 (국가코드, 빌링 유저키 세팅)
     * @param context 컨텍스트
     * @param countryCode 국가코드
     * @param userKey 조이플 인증 유저키
     * @param callback 콜백
     */
    public void init(Activity context, String countryCode, String userKey, final IJoypleResultCallback<Void> callback) {
        // Stored before delegating, so the user-key check in the other init overload sees this
        // key.
        JoypleGameInfoManager.GetInstance().setBillingCountryCode(countryCode);
        JoypleGameInfoManager.GetInstance().setBillingUserInfo(userKey);

        init(context, callback);
    }

    /**
     * 빌링 서비스 초기화
     * @param context 컨텍스트
     * @param callback 콜백
     */
    public void init(Activity context, final IJoypleResultCallback<Void> callback) {
        // Without a billing user key, init fails with -3600 and logs 13010. It does this before
        // touching the busy flag or the service reference.
        if (ObjectUtils.isEmpty(JoypleGameInfoManager.GetInstance().getBillingUser())) {
            JoypleResult<Void>  result = JoypleResult.GetFailResult(-3600, "BILLING_ERROR_INITIALIZE_NOT_USERKEY");
            callback.onResult(result);

            // 비정상 로그 발송
            JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13010, result);
            return;
        }

        // Already initialized: this reports success at once, without taking the busy flag or
        // asking for market info again.
        if (mBillingServiceRef.get() != null) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        // From here on, every exit path must call flagEndAsync, or every later flagged operation
        // fails with the busy error.
        JoypleResult<Void>  flagResult = flagStartAsync("init");
        if (flagResult.isSuccess() == false) {
            callback.onResult(JoypleResult.GetFailResult(flagResult.getErrorCode(), flagResult.getErrorMessage()));
            return;
        }

        // For markets that need no market info, the content is null and CreateIabServe receives
        // that null.
        requestPaymentMarketInfo(result -> {
            if (result.isSuccess() == false) {
                flagEndAsync();
                callback.onResult(JoypleResult.GetFailResult(result));

                // 비정상 로그 발송
                JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13030, result);
                return;
            }

            // Builds the store-specific service from the market info JSON. A failure here leaves
            // the reference null so a later init can retry.
            JoypleResult<IIabService> iabResult = BillingUtils.CreateIabServe(context, result.getContent());
            if (iabResult.isSuccess() == false) {
                flagEndAsync();
                callback.onResult(JoypleResult.GetFailResult(iabResult));
                return;
            }

            IIabService billingService = iabResult.getContent();
            // Stored before start completes, so the other methods already see this service while
            // it starts. On start failure it is cleared at 135, which lets the check at 102 allow
            // another init.
            mBillingServiceRef.set(billingService);
            billingService.startIabService(new OnceJoypleResultCallback<Void>(subResult -> {
                // The flag is cleared before the caller's callback runs, so the caller can start
                // another flagged operation from inside that callback.
                flagEndAsync();
                if (subResult.isSuccess() == false) {
                    mBillingServiceRef.set(null);
                    // 비정상 로그 발송
                    JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.SYSTEM, 13020, result);
                }
                callback.onResult(subResult);
            }));

        });
    }

    /**
     * getAndSet(null) gives the service to only one caller, so it is stopped once. A later init
     * then builds a new service.
     */
    public void stopService() {

        IIabService service = mBillingServiceRef.getAndSet(null);
        if (service != null) {
            service.stopIabService();
        }
    }

    /**
     * 결제 내역 복원 (전체 결제 내역 복원)
     * @param activity 컨텍스트
     * @param requestRestoreItemsCallback 콜백
     */
    public void restoreItems(Activity activity, final IJoypleResultCallback<RestoreItemInfo> requestRestoreItemsCallback) {

        // Default Billing 에 대한 복구 작업 시작
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.BILLING, () -> {

            // The flag is taken on the worker thread. If another operation is running, this one
            // fails at once with the busy error.
            JoypleResult<Void>  flagResult = flagStartAsync("restoreItems");
            if (flagResult.isSuccess() == false) {
                requestRestoreItemsCallback.onResult(JoypleResult.GetFailResult(flagResult.getErrorCode(), flagResult.getErrorMessage()));
                return;
            }

            restoreItemWithPG(activity, new IJoypleResultCallback<RestoreItemInfo>() {
                @Override
                public void onResult(final JoypleResult<RestoreItemInfo> restoreItemWithPGResult) {
                    // Released as soon as the store part finishes, so the server query for
                    // unconfirmed payments below runs outside the flag.
                    flagEndAsync();

                    // 결제 미확인 요청
                    JoypleIabAPI.requestPaymentFailRestore(JoypleGameInfoManager.GetInstance().getBillingUser(), new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> joypleResult) {

                            if (joypleResult.isSuccess() == false) {
                                // 미확인 결제 내역이 존재하지 않으면 PG 결과값 전달
                                if (joypleResult.getErrorCode() == -109) {

                                    requestRestoreItemsCallback.onResult(JoypleResult.GetSuccessResult(restoreItemWithPGResult.getContent()));
                                } else {
                                    requestRestoreItemsCallback.onResult(JoypleResult.GetFailResult(joypleResult.getErrorCode(), joypleResult.getErrorMessage()));
                                    JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13120, joypleResult);
                                }
                                return;
                            }

                            JoypleLogger.d(TAG + "restoreItems onSuccess!");
                            // optString yields an empty string when the field is absent.
                            // BillingUtils.GetPaymentKeys turns the string into the key list.
                            String paymentKey = joypleResult.getContent().optString("payment_key");

                            RestoreItemInfo pgRestoreItem = restoreItemWithPGResult.getContent();
                            // The keys are added to the store result object, so one
                            // RestoreItemInfo carries both the external purchases and the
                            // unconfirmed payment keys.
                            pgRestoreItem.setPaymentKeys(BillingUtils.GetPaymentKeys(paymentKey));

                            requestRestoreItemsCallback.onResult(JoypleResult.GetSuccessResult(pgRestoreItem));
                        }
                    });
                }
            });
        });
    }

    /**
     * 구매 히스토리 기반 복원 처리
     * @param requestRestoreItemsCallback 콜백
     */
    public void restoreItemsWithHistory(final IJoypleResultCallback<RestoreItemInfo> requestRestoreItemsCallback) {

        // The service is checked before the flag is taken, so this failure needs no flagEndAsync.
        IIabService billingService = mBillingServiceRef.get();
        JoypleResult<Void> serviceResult = BillingUtils.CheckDefaultBilling(billingService);
        if (serviceResult.isSuccess() == false) {
            requestRestoreItemsCallback.onResult(JoypleResult.GetFailResult(serviceResult));
            return;
        }

        JoypleResult<Void>  flagResult = flagStartAsync("restoreItemsWithHistory");
        if (flagResult.isSuccess() == false) {
            requestRestoreItemsCallback.onResult(JoypleResult.GetFailResult(flagResult.getErrorCode(), flagResult.getErrorMessage()));
            return;
        }

        // 스토어에 구매 히스토리 요청
        billingService.requestPurchaseHistory(requestPurchaseHistoryResult -> {

            if (requestPurchaseHistoryResult.isSuccess() == false) {
                flagEndAsync();
                requestRestoreItemsCallback.onResult(JoypleResult.GetFailResult(requestPurchaseHistoryResult.getErrorCode(), requestPurchaseHistoryResult.getErrorMessage()));
                return;
            }

            // 결제 내역이 없으면 빈 결과로 성공 처리
            if (ObjectUtils.isEmpty(requestPurchaseHistoryResult.getContent())) {
                flagEndAsync();
                requestRestoreItemsCallback.onResult(JoypleResult.GetSuccessResult(new RestoreItemInfo()));
                return;
            }


            // 구매내역으로 히스토리 복원 요청 (서버 응답을 기다리므로 UI 스레드가 아닌 곳에서)
            JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.BILLING, () -> requestPurchaseHistoryRestore(requestPurchaseHistoryResult.getContent(), new IJoypleResultCallback<List<String>>() {
                @Override
                public void onResult(JoypleResult<List<String>> result) {
                    flagEndAsync();
                    if (result.isSuccess() == false) {
                        requestRestoreItemsCallback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                        return;
                    }

                    RestoreItemInfo restoreItemInfo = new RestoreItemInfo();
                    // The list holds the payment keys of unconfirmed payments that the server
                    // returned at the end of requestPurchaseHistoryRestore.
                    restoreItemInfo.setPaymentKeys(result.getContent());

                    requestRestoreItemsCallback.onResult(JoypleResult.GetSuccessResult(restoreItemInfo));
                }
            }));
        });
    }

    /**
     * 구독 결제 내역 복원 (구독 상품 복원)
     * @param requestRestoreItemsCallback 콜백
     */
    public void restoreSubscriptionItems(final IJoypleResultCallback<RestoreItemInfo> requestRestoreItemsCallback) {

        // 구독 상품 복원 요청
        JoypleIabAPI.requestSubscriptionItemsRestore(JoypleGameInfoManager.GetInstance().getBillingUser(), new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> joypleResult) {

                if (joypleResult.isSuccess() == false) {
                    // 복원할 내역이 존재하지 않으면 빈 결과 전달
                    if (joypleResult.getErrorCode() == -109) {

                        requestRestoreItemsCallback.onResult(JoypleResult.GetSuccessResult(new RestoreItemInfo()));
                    } else {
                        requestRestoreItemsCallback.onResult(JoypleResult.GetFailResult(joypleResult.getErrorCode(), joypleResult.getErrorMessage()));
                        JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13120, joypleResult);
                    }
                    return;
                }

                JoypleLogger.d(TAG + "restoreItems onSuccess!");
                String paymentKey = joypleResult.getContent().optString("payment_key");

                RestoreItemInfo restoreItemInfo = new RestoreItemInfo();
                restoreItemInfo.setPaymentKeys(BillingUtils.GetPaymentKeys(paymentKey));

                requestRestoreItemsCallback.onResult(JoypleResult.GetSuccessResult(restoreItemInfo));
            }
        });
    }

    /**
     * 가격정보 조회
     * @param isSubscription 구독 여부
     * @param productId 상품코드
     * @param queryInventoryCallback 콜백 (AItemInfo : 스토어, PG 기본정보 포함 아이템 정보 클래스)
     */
    public void queryInventory(boolean isSubscription, String productId, final IJoypleResultCallback<List<AItemInfo>> queryInventoryCallback) {

        // The id goes into a mutable ArrayList because the list overload removes cached ids from
        // the list it receives. An immutable list would throw there.
        List<String> productIds = new ArrayList<>();
        productIds.add(productId);

        queryInventory(isSubscription, productIds, queryInventoryCallback);
    }

    /**
     * 가격정보 조회
     * @param isSubscription 구독 여부
     * @param productIds 상품코드 목록
     * @param queryInventoryCallback 콜백 (AItemInfo : 스토어, PG 기본정보 포함 아이템 정보 클래스)
     */
    public void queryInventory(boolean isSubscription, List<String> productIds, final IJoypleResultCallback<List<AItemInfo>> queryInventoryCallback) {

        // 이미 조회된 상품 필터링
        List<AItemInfo> itemDetails = new ArrayList<>();
        // The loop walks backwards, so remove(i) only shifts entries already visited. Example: ids
        // [a,b,c] with b cached: i=2 keeps c, i=1 moves b to the results and leaves [a,c], i=0
        // keeps a. Note that the caller's list is changed.
        for (int i = productIds.size() - 1; i >= 0; i--) {

            AItemInfo prevProductDetail = mAvailableItems.get(productIds.get(i));
            if (prevProductDetail != null) {
                itemDetails.add(prevProductDetail);
                productIds.remove(i);
            }
        }

        // When every id is cached, this returns without checking the service, so cached lookups
        // work even before init.
        if (productIds.isEmpty()) {
            queryInventoryCallback.onResult(JoypleResult.GetSuccessResult(itemDetails));
            return;
        }

        // 빌링 서비스 상태 확인
        IIabService billingService = mBillingServiceRef.get();
        JoypleResult<Void> result = BillingUtils.CheckDefaultBilling(billingService);
        if (result.isSuccess() == false) {
            queryInventoryCallback.onResult(JoypleResult.GetFailResult(result));
            return;
        }

        // Only the uncached ids are sent. Results list cached items first, in reverse input order,
        // then the store's items.
        billingService.requestItemDetails(isSubscription, productIds, result1 -> {
            // A store failure is passed on only when nothing was cached. Example: ids [a,b] with a
            // cached and b failing reports success with just [a].
            if (result1.isSuccess() == false) {
                // 이전 결과를 가지고 있는 경우 이전 결과 사용
                if (itemDetails.isEmpty()) {
                    JoypleLogger.d(TAG + "failed Query Inventory");

                    queryInventoryCallback.onResult(result1);
                    return;
                }
            }

            JoypleLogger.d(TAG + "success Query Inventory");
            if (result1.getContent() != null) {

                // 이전 내역을 추가하기 위해 Hashmap 업데이트
                for (AItemInfo itemDetail : result1.getContent()) {
                    // Each returned item is cached under its product id, so repeat lookups skip
                    // the store.
                    mAvailableItems.put(itemDetail.getProductId(), itemDetail);
                }

                // 이전 결과와 신규 조회 결과 추가
                itemDetails.addAll(result1.getContent());
            }

            queryInventoryCallback.onResult(JoypleResult.GetSuccessResult(itemDetails));
        });
    }

    /**
     * 조이플 페이 결제
     * @param activity 컨텍스트
     * @param isSubscription 구독 여부
     * @param productId 상품코드
     * @param orderQuantity 수량
     * @param developerPayload1 페이로드 1
     * @param developerPayload2 페이로드 2
     * @param buyItemCallback 콜백 (paymentKey 리턴)
     */
    public void buyItem(Activity activity, boolean isSubscription, String productId, int orderQuantity, String developerPayload1, String developerPayload2, final IJoypleResultCallback<String> buyItemCallback) {

        IIabService billingService = mBillingServiceRef.get();
        JoypleResult<Void> result = BillingUtils.CheckDefaultBilling(billingService);
        if (result.isSuccess() == false) {
            buyItemCallback.onResult(JoypleResult.GetFailResult(result));
            return;
        }

        JoypleResult<Void>  flagResult = flagStartAsync("buyItem");
        if (flagResult.isSuccess() == false) {
            buyItemCallback.onResult(JoypleResult.GetFailResult(flagResult));
            return;
        }

        // The single-id lookup attaches price info and usually comes from the cache. On failure
        // the flag is released and the lookup's error code is returned.
        queryInventory(isSubscription, productId, requestInventoryResult -> {

            if (requestInventoryResult.isSuccess() == false) {
                flagEndAsync();
                buyItemCallback.onResult(JoypleResult.GetFailResult(requestInventoryResult.getErrorCode(), requestInventoryResult.getErrorMessage()));
                return;
            }

            // The product type string handed to the service is "subs" for subscriptions and
            // "inapp" otherwise.
            String productType = isSubscription ? "subs" : "inapp";
            ARequestItem requestItem = billingService.createRequestItem(JoypleGameInfoManager.GetInstance().getBillingUser(), productType, productId, orderQuantity, developerPayload1, developerPayload2);
            // Element 0 is attached as the item's info. The lookup asked for one id, so this is
            // that product's entry when the store or cache had it.
            if (requestInventoryResult.getContent().isEmpty() == false) {
                requestItem.setPGItemInfo(requestInventoryResult.getContent().get(0));
            }
            // The request item reports whether it was built correctly. A failure is sent back with
            // its response code and logged as 13070.
            ARequestItem.InAppItemResult itemResult = requestItem.getCreateResult();

            if (itemResult.isSuccess() == false) {
                flagEndAsync();
                buyItemCallback.onResult(JoypleResult.GetFailResult(itemResult.getResponse(), itemResult.getMessage()));
                JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13070, itemResult.getResponse(), itemResult.getMessage());
                return;
            }

            // PG IAB 사용하는 경우 기존 로직 사용
            if (requestItem.getMarket() == Market.PG_JOYPLE) {

                JoypleLogger.d(TAG + "launchPurchaseFlow!!!");
                billingService.buyItem(activity, requestItem, null, new IJoypleResultCallback<APurchase>() {
                    @Override
                    public void onResult(JoypleResult<APurchase> actualBuyItemResult) {
                        flagEndAsync();
                        if (actualBuyItemResult.isSuccess() == false) {
                            buyItemCallback.onResult(JoypleResult.GetFailResult(actualBuyItemResult.getErrorCode(), actualBuyItemResult.getErrorMessage()));
                            return;
                        }

                        APurchase purchase = actualBuyItemResult.getContent();
                        buyItemCallback.onResult(JoypleResult.GetSuccessResult(purchase.getPaymentKey()));
                    }
                });
            } else {
                // 결제 전 PG 결제 키 생성
                JoypleLogManager.GetInstance().sendInfoLog(LogInfo.LogSubType.JOYPLE, 1, requestItem.toString());
                // Other markets first get a payment token JSON from the server, pass it into the
                // store purchase, then save the receipt and consume the item.
                JoypleIabAPI.requestPaymentIabToken(requestItem, new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> prepareResult) {

                        if (prepareResult.isSuccess() == false) {
                            flagEndAsync();
                            buyItemCallback.onResult(JoypleResult.GetFailResult(prepareResult));
                            return;
                        }

                        // The server response and the request item are logged together as info log
                        // 2, after log 1 recorded the request alone.
                        String logMessage = "/pay/key Response : " + prepareResult.getContent().toString() + "\n" + requestItem;
                        JoypleLogManager.GetInstance().sendInfoLog(LogInfo.LogSubType.JOYPLE, 2, logMessage);

                        JoypleLogger.d(TAG + "launchPurchaseFlow!!!");
                        billingService.buyItem(activity, requestItem, prepareResult.getContent(), new IJoypleResultCallback<APurchase>() {
                            @Override
                            public void onResult(JoypleResult<APurchase> actualBuyItemResult) {

                                // The flag stays held through the store purchase and is released
                                // only here on failure, or at 464 once the receipt save answers.
                                if (actualBuyItemResult.isSuccess() == false) {
                                    flagEndAsync();
                                    buyItemCallback.onResult(JoypleResult.GetFailResult(actualBuyItemResult.getErrorCode(), actualBuyItemResult.getErrorMessage()));
                                    return;
                                }

                                final APurchase purchase = actualBuyItemResult.getContent();

                                // 구매 영수증 전송
                                JoypleIabAPI.requestSaveReceipt(purchase, new IJoypleResultCallback<JSONObject>() {
                                    @Override
                                    public void onResult(JoypleResult<JSONObject> saveReceiptResult) {
                                        // Released before either branch, so the caller's callback
                                        // can start another flagged operation.
                                        flagEndAsync();

                                        if (saveReceiptResult.isSuccess() == false) {
                                            JoypleLogManager.GetInstance().sendInfoLog(LogInfo.LogSubType.JOYPLE, 6, purchase.toString());

                                            // On a failed receipt save, a non-subscription is
                                            // still consumed when IsConsume accepts the error
                                            // code, yet the caller still gets the failure.
                                            if (!purchase.isSubScription() && BillingUtils.IsConsume(saveReceiptResult.getErrorCode())) {
                                                consumePurchaseItem(purchase);
                                            }
                                            buyItemCallback.onResult(JoypleResult.GetFailResult(saveReceiptResult.getErrorCode(), saveReceiptResult.getErrorMessage()));
                                            return;
                                        }

                                        // The payment key and order id are kept locally.
                                        // restoreItemsAsync later compares the order id to spot a
                                        // new subscription charge.
                                        if (purchase.isSubScription()) {
                                            BillingUtils.SaveLocalPayInfo(activity, purchase.getPaymentKey(), purchase.getOrderId());
                                        }

                                        // Consume Item
                                        consumePurchaseItem(purchase);

                                        buyItemCallback.onResult(JoypleResult.GetSuccessResult(purchase.getPaymentKey()));
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 외부 결제
     * @param purchaseToken 외부 구매 토큰
     * @param contentName 결제 ContentName
     * @param requestBuyItemCallback 콜백 (paymentKey 리턴)
     */
    public void buyItemWithExternalPurchase(String purchaseToken, String contentName, final IJoypleResultCallback<String> requestBuyItemCallback) {

        // 비동기 처리
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.BILLING, () -> {
            IIabService billingService = mBillingServiceRef.get();
            JoypleResult<Void> serviceResult = BillingUtils.CheckDefaultBilling(billingService);
            if (serviceResult.isSuccess() == false) {
                requestBuyItemCallback.onResult(JoypleResult.GetFailResult(serviceResult));
                return;
            }

            if (mExternalPurchaseBlockingQueue == null) {
                mExternalPurchaseBlockingQueue = new LinkedBlockingQueue<>(1);
            }

            try {
                // put blocks this worker thread while an earlier token is in the slot. The slot is
                // freed only when that purchase's callback polls at 522.
                mExternalPurchaseBlockingQueue.put(purchaseToken);
            } catch (InterruptedException e) {
                requestBuyItemCallback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
            }

            billingService.buyItemWithExternalPayment(purchaseToken, JoypleGameInfoManager.GetInstance().getBillingUser(), contentName, result -> {
                // The slot is freed before the outcome is checked, so the next external purchase
                // can go ahead whether this one succeeded or not.
                mExternalPurchaseBlockingQueue.poll();
                if (!result.isSuccess()) {
                    requestBuyItemCallback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                requestBuyItemCallback.onResult(JoypleResult.GetSuccessResult(result.getContent().getPaymentKey()));
            });
        });
    }

    /**
     * PG 구독 상품 정보 가져오기
     * @param joypleResultCallback 콜백 (SubscriptionInfo 목록 리턴)
     */
    public void requestSubscriptions(IJoypleResultCallback<List<SubscriptionInfo>> joypleResultCallback) {

        // 빌링 유저키 여부 확인 (초기화)
        String userKey = JoypleGameInfoManager.GetInstance().getBillingUser();
        if (ObjectUtils.isEmpty(userKey)) {
            JoypleResult<List<SubscriptionInfo>> result = JoypleResult.GetFailResult(-3600, "BILLING_ERROR_INITIALIZE_NOT_USERKEY");
            joypleResultCallback.onResult(result);
            return;
        }

        JoypleIabAPI.requestSubscriptions(userKey, joypleResultCallback);
    }

    private void requestPaymentMarketInfo(IJoypleResultCallback<JSONObject> iJoypleResultCallback) {
        // Markets that need no market info get a success with null content and no network call.
        if (JoypleGameInfoManager.GetInstance().getMarket().isRequiredMarketInfo() == false) {
            iJoypleResultCallback.onResult(JoypleResult.GetSuccessResult(null));
        } else {
            JoypleIabAPI.requestPaymentMarketInfo(iJoypleResultCallback);
        }
    }

    /**
     * Runs the store part of restoreItems. Once the service check passes, this always reports
     * success, because store and server failures are only logged as 13130 and 13110.
     */
    private void restoreItemWithPG(Activity activity, final IJoypleResultCallback<RestoreItemInfo> requestRestoreItemsCallback) {

        IIabService billingService = mBillingServiceRef.get();
        JoypleResult<Void> result = BillingUtils.CheckDefaultBilling(billingService);
        if (result.isSuccess() == false) {
            requestRestoreItemsCallback.onResult(JoypleResult.GetFailResult(result));
            return;
        }

        // 스토어에 구매 내역 요청
        billingService.requestPurchase(requestPurchaseResult -> {

            // A failed store query is logged, but the flow continues with whatever content came
            // back. restoreItemsAsync treats a null inventory as having nothing to restore.
            if (requestPurchaseResult.isSuccess() == false) {
                // 구매 내역 조회 실패 로그 발송
                JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.SYSTEM, 13130, requestPurchaseResult);
            }

            // 조이플 서버로 결제 정보 전송 및 결제 결과 전송
            final IabInventory requestInventory = requestPurchaseResult.getContent();
            restoreItemsAsync(activity, requestPurchaseResult.getContent(), new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> restoreItemsResult) {

                    if (restoreItemsResult.isSuccess() == false) {
                        JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13110, restoreItemsResult.getErrorCode(), restoreItemsResult.getErrorMessage());
                    }

                    RestoreItemInfo restoreItemInfo = new RestoreItemInfo();
                    // External purchases are copied only when the store returned an inventory.
                    // Otherwise the caller gets an empty RestoreItemInfo.
                    if (requestInventory != null) {
                        restoreItemInfo.setExternalPurchase(requestInventory.getExternalPurchases());
                    }
                    requestRestoreItemsCallback.onResult(JoypleResult.GetSuccessResult(restoreItemInfo));
                }
            });
        });
    }

    /**
     * Saves each purchase's receipt and signals completion once the counter reaches the number of
     * purchases, counting skipped subscriptions and receipt answers alike. Example with 3
     * purchases where the first is an acknowledged subscription with a local record: the skip
     * moves the counter 1→2, the first receipt answer moves it 2→3, and the second answer sees
     * 3==3 and fires the callback.
     */
    private void restoreItemsAsync(Activity activity, IabInventory requestPurchaseResult, IJoypleResultCallback<Void> callback) {

        // A null inventory, a null list or an empty list means there is nothing to wait for, so
        // success is reported right away.
        if (requestPurchaseResult == null || requestPurchaseResult.getPurchases() == null || requestPurchaseResult.getPurchases().isEmpty()) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        try {

            // Reset for each run. The completion check compares against the size of this run's
            // list.
            mRestoreIndex = 1;

            for (final APurchase purchase : requestPurchaseResult.getPurchases()) {

                // An acknowledged subscription with a local record skips receipt saving. The
                // server check runs only when the order id differs from the stored one, and the
                // new order id is stored first.
                if (purchase.isSubScription() && purchase.isAcknowledged()) {
                    // 구독 상품의 영수증 업데이트 시 결제 성공 처리는 복원에서 처리 하지 않음
                    // 대신 구독상품인 경우 복원을 시도할 경우 무조건 구독 중인 상태이므로,
                    // 서버로 구독 유효성 검사만 진행한다.
                    // 구독상품 결제시마다 변경되는 OrderId 의 정보를 keyValue 저장소로 이용해서 확인한다.
                    LocalPayInfo payInfo = BillingUtils.GetLocalPayInfo(activity, purchase.getPaymentKey());
                    // Without a local record, the subscription falls through to the receipt save
                    // below like any other purchase.
                    if (payInfo != null) {
                        if (payInfo.getOrderId().equals(purchase.getOrderId()) == false) {
                            BillingUtils.SaveLocalPayInfo(activity, purchase.getPaymentKey(), purchase.getOrderId());
                            // The null callback means the result of the subscription check is not
                            // used here.
                            JoypleIabAPI.requestPaySubscriptionCheck(purchase.getToken(), null);
                        }

                        // If the last purchases are all skipped this way, completion is signalled
                        // here, inside the loop, with no server callback involved.
                        if (mRestoreIndex == requestPurchaseResult.getPurchases().size()) {
                            callback.onResult(JoypleResult.GetSuccessResult());
                        }

                        mRestoreIndex++;
                        continue;
                    }
                }

                JoypleIabAPI.requestSaveReceipt(purchase, new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> saveReceiptResult) {

                        // The item is consumed when the receipt was saved or when IsConsume
                        // accepts the error code. Other failures still advance the counter, so
                        // completion is always counted.
                        if (saveReceiptResult.isSuccess() || BillingUtils.IsConsume(saveReceiptResult.getErrorCode())) {
                            JoypleLogger.d(TAG + "finished consume, errorCode : " + saveReceiptResult.getErrorCode());
                            consumePurchaseItem(purchase);

                            // 구독상품 로컬에 구독 정보 저장
                            if (purchase.isSubScription()) {
                                BillingUtils.SaveLocalPayInfo(activity, purchase.getPaymentKey(), purchase.getOrderId());
                                // Only the -419 code triggers the server subscription check after
                                // the local record is updated.
                                if (saveReceiptResult.getErrorCode() == -419) {
                                    JoypleIabAPI.requestPaySubscriptionCheck(purchase.getToken(), null);
                                }
                            }
                        }

                        // 복구 카운트 완료시 콜백 처리
                        if (mRestoreIndex == requestPurchaseResult.getPurchases().size()) {
                            callback.onResult(JoypleResult.GetSuccessResult());
                        }

                        mRestoreIndex++;
                    }
                });
            }
        } catch (Exception ex) {
            // Any exception while dispatching is reported as success, so restoreItemWithPG still
            // finishes.
            callback.onResult(JoypleResult.GetSuccessResult());
        }
    }

    /**
     * Runs on the BILLING worker thread and blocks twice. Purchases with a payment key go to the
     * legacy restore and those with an empty key go to the new restore. Only the new restore's
     * failure and the unconfirmed-payment query decide the result.
     */
    private void requestPurchaseHistoryRestore(final List<APurchase> requestPurchaseList, final IJoypleResultCallback<List<String>> requestPurchasesCallback) {

        // PaymentKey 유무 기준 기존/신규로 데이터 분리
        List<APurchase> purchaseLegacyArr = new ArrayList<>();
        List<APurchase> purchaseNewArr = new ArrayList<>();

        for (APurchase purchase : requestPurchaseList) {
            if (purchase.getPaymentKey().isEmpty()) {
                purchaseNewArr.add(purchase);
            } else {
                purchaseLegacyArr.add(purchase);
            }
        }

        // 기존 복원
        if (!purchaseLegacyArr.isEmpty()) {
            // Blocks until the server answers. Its outcome does not change what this method
            // reports.
            requestPurchaseHistoryLegacy(purchaseLegacyArr);
        }

        // 신규 복원
        if (!purchaseNewArr.isEmpty()) {
            // Blocks as well. A failure is reported at once, and the unconfirmed-payment query is
            // skipped.
            JoypleResult<Void> result = requestPurchaseHistoryNew(purchaseNewArr);

            if (result.isSuccess() == false) {
                requestPurchasesCallback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                return;
            }
        }

        // 미확인 주문이 있는지 찾아서 정보를 넘겨준다
        // 결제 미확인 요청
        JoypleIabAPI.requestPaymentFailRestore(JoypleGameInfoManager.GetInstance().getBillingUser(), new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> joypleResult) {

                if (joypleResult.isSuccess() == false) {

                    // 미확인 결제 내역이 존재하지 않으면 빈 목록 전달
                    if (joypleResult.getErrorCode() == -109) {
                        // With -109 the result is success with an empty key list.
                        requestPurchasesCallback.onResult(JoypleResult.GetSuccessResult(new ArrayList<String>()));
                    } else {
                        requestPurchasesCallback.onResult(JoypleResult.GetFailResult(joypleResult.getErrorCode(), joypleResult.getErrorMessage()));
                        JoypleLogManager.GetInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13120, joypleResult);
                    }

                    return;
                }

                JoypleLogger.d(TAG + "restoreItems onSuccess!");
                String paymentKey = joypleResult.getContent().optString("payment_key");
                requestPurchasesCallback.onResult(JoypleResult.GetSuccessResult(BillingUtils.GetPaymentKeys(paymentKey)));
            }
        });
    }

    /**
     * Sends the new-style purchases to the server and blocks until it answers. It then consumes
     * only the purchases whose token the server returned as a receipt. Status 1 marks success,
     * including -109, and status 0 carries the error.
     */
    private JoypleResult<Void> requestPurchaseHistoryNew(List<APurchase> requestPurchaseList) {

        JoypleResult.Builder<Void> callbackResult = new JoypleResult.Builder<>();

        final JSONArray purchaseJsonArr = new JSONArray();

        for (APurchase purchase : requestPurchaseList) {
            try {
                // A purchase whose JSON cannot be added is left out of the array, and the rest are
                // still sent.
                purchaseJsonArr.put(purchase.getOriginalJson());
            } catch (JSONException ex) {

            }
        }

        JoypleLogger.d(TAG + "purchaseNewArr json : " + purchaseJsonArr.toString());

        // A latch of 1 turns the async call into a blocking one. The callback must arrive on
        // another thread, or this wait never ends.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        JoypleIabAPI.requestPurchaseHistoryRestoreNew(JoypleGameInfoManager.GetInstance().getBillingUser(), purchaseJsonArr.toString(), new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {

                if (result.isSuccess() == false) {
                    if (result.getErrorCode() == -109) {
                        // 복원 가능한 데이터가 없는 경우로 성공 처리
                        callbackResult.status(1);
                    } else {
                        callbackResult.status(0);
                        callbackResult.error(result.getErrorCode(), result.getErrorMessage());
                    }

                    countDownLatch.countDown();
                    return;
                }

                JoypleLogger.d(TAG + "history restoreItems onSuccess!");

                // A missing "restores" array or empty "receipt" fields leave the token list empty,
                // so nothing is consumed, but the result is still success.
                JSONArray restoreArr = result.getContent().optJSONArray("restores");
                List<String> tokenList = new ArrayList<>();
                if (restoreArr != null) {
                    for (int i = 0; i < restoreArr.length(); i++) {
                        JSONObject restoreObj = restoreArr.optJSONObject(i);
                        if (restoreObj != null) {
                            String token = restoreObj.optString("receipt");
                            if (!TextUtils.isEmpty(token)) {
                                tokenList.add(token);
                            }
                        }
                    }
                }

                List<APurchase> purchaseList = new ArrayList<>();
                // Example: restores with receipts ["t2"] and purchases with tokens t1 and t2
                // consume only the t2 purchase. The break matches each token to at most one
                // purchase.
                for (String token : tokenList) {
                    for (APurchase purchase : requestPurchaseList) {
                        if (token.equals(purchase.getToken())) {
                            purchaseList.add(purchase);
                            break;
                        }
                    }
                }

                // Consume Item
                consumePurchaseItemWithList(purchaseList);

                callbackResult.status(1);
                countDownLatch.countDown();
            }
        });

        try {
            // If interrupted, the wait ends and build uses whatever status was set so far.
            countDownLatch.await();
        } catch (InterruptedException ex) {

        }

        return callbackResult.build();
    }

    /**
     * Sends purchases that already have a payment key and blocks until the server answers. On
     * success or -109 every purchase in the list is consumed, and on other errors none is. Nothing
     * is returned to the caller.
     */
    private void requestPurchaseHistoryLegacy(List<APurchase> requestPurchaseList) {

        JoypleResult.Builder<List<String>> callbackResult = new JoypleResult.Builder<>();
        callbackResult.status(1);
        callbackResult.content(new ArrayList<String>());

        final JSONArray purchaseJsonArr = new JSONArray();
        for (APurchase purchase : requestPurchaseList) {
            try {
                purchaseJsonArr.put(purchase.getOriginalJson());
            } catch (JSONException ex) {

            }
        }

        JoypleLogger.d(TAG + "purchaseLegacyArr json : " + purchaseJsonArr);

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        JoypleIabAPI.requestPurchaseHistoryRestore(JoypleGameInfoManager.GetInstance().getBillingUser(), purchaseJsonArr.toString(), result -> {

            if (result.isSuccess() == false) {

                if (result.getErrorCode() == -109) {
                    // 복원 성공 가능 목록이 없는 경우로, 소비 처리만 진행한다.
                    consumePurchaseItemWithList(requestPurchaseList);
                }

                countDownLatch.countDown();
                return;
            }

            // Consume Item
            consumePurchaseItemWithList(requestPurchaseList);
            // The payment keys go into a local builder, which does not leave this method.
            callbackResult.content(BillingUtils.GetPaymentKeys(result.getContent().optString("payment_key")));
            countDownLatch.countDown();
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {

        }

        callbackResult.build();
    }

    /**
     * Does nothing when the service is missing, for example after stopService. The consume outcome
     * is ignored and nothing is retried.
     */
    private void consumePurchaseItem(final APurchase purchase) {

        IIabService billingService = mBillingServiceRef.get();
        if (billingService == null) {
            return;
        }

        // 소비 결과는 사용하지 않음
        billingService.consume(purchase, result -> {});
    }

    /**
     * A null list is ignored. Each purchase is consumed on its own, so one failure does not stop
     * the others.
     */
    private void consumePurchaseItemWithList(final List<APurchase> purchaseList) {

        if (purchaseList == null) {
            return;
        }

        for (APurchase purchase : purchaseList) {
            consumePurchaseItem(purchase);
        }
    }

    /**
     * The check and the set happen under one lock, so two callers cannot both start. A refusal
     * returns code 3 with both operation names. Each success must be matched by flagEndAsync, or
     * every later flagged operation is refused.
     */
    private JoypleResult<Void> flagStartAsync(String operationName) {
        synchronized (mAsyncInProgressLock) {
            if (mAsyncInProgress) {
                return JoypleResult.GetFailResult(
                        3,
                        "Can't start async operation (" + operationName + ") because another async operation (" + mAsyncOperation + ") is in progress.");
            }
            mAsyncOperation = operationName;
            mAsyncInProgress = true;
            JoypleLogger.d(TAG + "Starting async operation: " + operationName);
            return JoypleResult.GetSuccessResult();
        }
    }

    /**
     * Clears the flag whoever set it. A stray extra call would unlock an operation that is still
     * running.
     */
    private void flagEndAsync() {
        synchronized (mAsyncInProgressLock) {
            JoypleLogger.d(TAG + "Ending async operation: " + mAsyncOperation);
            mAsyncOperation = "";
            mAsyncInProgress = false;
        }
    }

    /**
     * Passes activity results to the service. It returns false when no service exists, so the
     * caller knows the result was not handled here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        IIabService billingService = mBillingServiceRef.get();
        if (billingService == null) {
            return false;
        }

        return billingService.handleActivityResult(requestCode, resultCode, data);
    }
}
