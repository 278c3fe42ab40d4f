/*
 * Adapts the ONE store in-app purchase client (com.gaa.sdk) to IIabService. It connects to the
 * store, queries product details and unconsumed purchases, launches purchase flows and consumes
 * purchases. Every store call except consume first goes through getPurchaseClient. That method
 * builds the PurchaseClient lazily on the UI thread, then makes the calling thread wait for the
 * connection result, showing a login dialog or the update/install flow when the store answers with
 * codes 1010 or 1011. Store and sign-in response codes become JoypleResult values in
 * getResponseResult, which also updates the shared mbConnected and mbNeedLogin flags that the next
 * getPurchaseClient call reads. buyItem keeps its request item and callback in fields, because the
 * purchase outcome arrives later through onPurchasesUpdated on this same object.
 */
package com.galvano.platform.billing.pg.oneStore.v7;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.gaa.sdk.auth.GaaSignInClient;
import com.gaa.sdk.auth.OnAuthListener;
import com.gaa.sdk.auth.SignInResult;
import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.ProductDetailsListener;
import com.gaa.sdk.iap.ProductDetailsParams;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.gaa.sdk.iap.QueryPurchasesListener;
import com.gaa.sdk.iap.StoreInfoListener;
import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.pg.oneStore.v7.model.OneStoreItemInfo;
import com.galvano.platform.billing.pg.oneStore.v7.model.OneStoreRequestItem;
import com.galvano.platform.billing.pg.oneStore.v7.model.OneStroePurchase;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.MutexLock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing PurchasesUpdatedListener lets getPurchaseClient register this object with
 * setListener(this), so purchase-flow results come back to onPurchasesUpdated.
 */
public class OneStoreIabService implements IIabService, PurchasesUpdatedListener {
    private static final String TAG = JoypleUtil.GetClassTagName(OneStoreIabService.class);
    /**
     * The same product type is passed to the product-details query, the purchase query and the
     * purchase flow, so all three see the same set of products.
     */
    private static final String PRODUCT_TYPE = "inapp";

    private final Context mContext;
    // 원스토어 인앱 결제용 객체
    private PurchaseClient mPurchaseClient;
    /**
     * Filled by the first successful getStoreInfoAsync answer and never cleared. While it is
     * non-null, startIabServiceAsync skips the store-info call. Every OneStroePurchase built here
     * receives it, so it is null there if startIabService has not finished.
     */
    private String mMarketCode;

    /**
     * Set true when setup succeeds or reports 1010, and false by onServiceDisconnected or response
     * code 2007. While it is false, getPurchaseClient runs startConnection again and consume
     * returns without doing anything.
     */
    private boolean mbConnected = false;
    /**
     * Set true by getResponseResult on code 1010, and set by oneStoreLogin to whether sign-in
     * failed. getPurchaseClient shows the login dialog again on every call while it stays true.
     */
    private boolean mbNeedLogin = false;

    /**
     * The request item and callback of the purchase in progress, stored by buyItem and read by
     * onPurchasesUpdated. A second buyItem before the first result arrives replaces both.
     */
    private ARequestItem mRequestItem;
    private IJoypleResultCallback<APurchase> mBuyItemCallback;

    private final Activity mActivity;

    public OneStoreIabService(Activity activity) {
        JoypleLogger.d(TAG + "OneStoreIabService v7 IAP Module");
        mActivity = activity;
        mContext = activity.getApplicationContext();
    }

    @Override
    public boolean isIabServiceInitialized() {
        // This reflects only mbConnected. It is already true after setup answers 1010 (login
        // needed), even before the user has signed in.
        return mbConnected;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always returns false. The store flows used here report through listeners, not through
        // activity results.
        return false;
    }

    @Override
    public void startIabService(IJoypleResultCallback<Void> callback) {
        // 연결 결과(로그인, 업데이트 다이얼로그 포함)는 UI 스레드가 아닌 곳에서 기다린다
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.BILLING, () -> startIabServiceAsync(callback));
    }

    /**
     * Two steps in order: obtain a connected client, then fetch the market code once. A later call
     * with mMarketCode already set succeeds without asking the store again.
     */
    private void startIabServiceAsync(IJoypleResultCallback<Void> callback) {
        JoypleResult<PurchaseClient> result = getPurchaseClient();
        if (!result.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(result));
            return;
        }

        if (mMarketCode != null) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }
        PurchaseClient purchaseClient = result.getContent();
        purchaseClient.getStoreInfoAsync(new StoreInfoListener() {
            @Override
            public void onStoreInfoResponse(IapResult iapResult, String s) {
                // On a non-zero response code the start fails and mMarketCode stays null, so the
                // next start asks the store again.
                JoypleResult<Void> result = getResponseResult(iapResult.getResponseCode());
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                mMarketCode = s;
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        });
    }

    @Override
    public void stopIabService() {
        // Only ends a connection if a client was ever built. The client instance stays in
        // mPurchaseClient, so a later getPurchaseClient does not build a new one.
        if (mPurchaseClient != null) {
            mPurchaseClient.endConnection();
        }
    }

    @Override
    public ARequestItem createRequestItem(String productId, String price, String name, int index, String country, String developerPayload) {
        // Only productId, name and developerPayload go into the request item. buyItem reads just
        // the id, the name and the PG developer payload back out of it.
        return new OneStoreRequestItem(productId, name, developerPayload);
    }

    @Override
    public void requestItemDetails(boolean isExternal, List<String> productIds, IJoypleResultCallback<List<AItemInfo>> callback) {
        // isExternal is not consulted; every request goes to the same store query.
        JoypleResult<PurchaseClient> result = getPurchaseClient();
        if (!result.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(result));
            return;
        }
        ProductDetailsParams productDetailsParams =
                ProductDetailsParams.newBuilder()
                        .setProductIdList(productIds)
                        .setProductType(PRODUCT_TYPE)
                        .build();

        PurchaseClient purchaseClient = result.getContent();

        purchaseClient.queryProductDetailsAsync(productDetailsParams, new ProductDetailsListener() {
            @Override
            public void onProductDetailsResponse(IapResult iapResult, List<ProductDetail> list) {
                JoypleResult<Void> result = getResponseResult(iapResult.getResponseCode());
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                try {
                    // A JSONException from any single product fails the whole request with 2001,
                    // so a caller never receives a partial list.
                    List<AItemInfo> itemDetailList = getProductInfoInventory(list);
                    callback.onResult(JoypleResult.GetSuccessResult(itemDetailList));
                } catch (JSONException e) {
                    callback.onResult(JoypleResult.GetFailResult(2001, "응답 데이터 파싱 오류."));
                }
            }
        });
    }

    @Override
    public void requestPurchase(IJoypleResultCallback<IabInventory> callback) {
        JoypleResult<PurchaseClient> result = getPurchaseClient();
        if (!result.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(result));
            return;
        }

        JoypleLogger.d(TAG + "OneStore Service consume 처리 안된 구매 내역 조회");
        PurchaseClient purchaseClient = result.getContent();
        // Lists the purchases the store still holds for this product type, which are the ones not
        // yet consumed, and turns each into a purchase in an IabInventory.
        purchaseClient.queryPurchasesAsync(PRODUCT_TYPE, new QueryPurchasesListener() {
            @Override
            public void onPurchasesResponse(IapResult iapResult, List<PurchaseData> list) {
                JoypleResult<Void> result = getResponseResult(iapResult.getResponseCode());
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                try {
                    IabInventory inventory = new IabInventory();
                    // consumeAsync 로 처리되어야 할 구매 내용을 내려본다.
                    if (list != null) {
                        for (PurchaseData purchaseData : list) {
                            JoypleLogger.d(TAG + "purchase info : " + purchaseData);
                            // No request item exists for these purchases because no buyItem
                            // started them, so null is passed. mMarketCode comes from the earlier
                            // startIabService.
                            OneStroePurchase purchase = new OneStroePurchase(null, mMarketCode, purchaseData);
                            inventory.addPurchase(purchase);
                        }
                    }
                    callback.onResult(JoypleResult.GetSuccessResult(inventory));
                } catch (JSONException e) {
                    callback.onResult((JoypleResult.GetFailResult(2001, "응답 데이터 파싱 오류.")));
                }
            }
        });
    }

    @Override
    public void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback) {
        // 구매 내역은 조회하지 않고 null 을 전달한다.
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    @Override
    public void buyItem(Activity activity, ARequestItem requestItem, JSONObject param, IJoypleResultCallback<APurchase> callback) {
        JoypleResult<PurchaseClient> result = getPurchaseClient();
        if (!result.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(result));
            return;
        }

        JoypleLogger.d(TAG + "OneStore Service 결제 시작");
        // Stored before the flow is launched, because the result comes back asynchronously through
        // onPurchasesUpdated and not through this method.
        mRequestItem = requestItem;
        mBuyItemCallback = callback;

        PurchaseClient purchaseClient = result.getContent();
        PurchaseFlowParams purchaseFlowParams = PurchaseFlowParams.newBuilder()
                .setProductId(mRequestItem.getProductId())
                .setProductName(mRequestItem.getName())
                .setProductType(PRODUCT_TYPE)
                .setDeveloperPayload(mRequestItem.getPGDeveloperPayload())
                .build();
        // The flow is started with mActivity, the activity given to the constructor, not the
        // activity argument of this method.
        purchaseClient.launchPurchaseFlow(mActivity, purchaseFlowParams);
    }

    @Override
    public void onPurchasesUpdated(IapResult iapResult, List<PurchaseData> list) {
        JoypleResult<Void> result = getResponseResult(iapResult.getResponseCode());
        // A store error and an empty or null purchase list both end the purchase through the
        // stored callback as a failure.
        if (!result.isSuccess() || (list == null || list.size() == 0)) {
            mBuyItemCallback.onResult(JoypleResult.GetFailResult(result));
            return;
        }
        // 첫 번째 구매 내역만 사용한다.
        APurchase purchase = null;
        try {
            // Pairs the first returned purchase with mRequestItem, so the result keeps the
            // request's name and payload. If buyItem was called again in the meantime, the newer
            // item is used.
            purchase = new OneStroePurchase(mRequestItem, mMarketCode, list.get(0));
        } catch (JSONException e) {
            e.printStackTrace();
            mBuyItemCallback.onResult(JoypleResult.GetFailResult(2001, "응답 데이터 파싱 오류"));
            return;
        }
        mBuyItemCallback.onResult(JoypleResult.GetSuccessResult(purchase));
    }

    @Override
    public void consume(APurchase purchase, IJoypleResultCallback<Void> callback) {
        // Unlike the other store calls, consume does not go through getPurchaseClient. With no
        // live connection it returns at once and does not reconnect.
        if (!mbConnected || mPurchaseClient == null) {
            return;
        }

        String TAG = OneStoreIabService.TAG;
        JoypleLogger.d(TAG + "OneStore Service consume 시작");

        // The store's PurchaseData is rebuilt from the original JSON kept in the purchase, since
        // consumeAsync takes PurchaseData and not the model class.
        PurchaseData purchaseData = new PurchaseData(purchase.getOriginalJsonStr());
        JoypleLogger.d(TAG + "MY purchase info : " + purchaseData);
        // A purchase whose JSON has no purchase token is treated as the older V5 format. It is
        // consumed by passing its token to JoypleIabAPI.requestOneStoreConsume instead of calling
        // consumeAsync.
        if (TextUtils.isEmpty(purchaseData.getPurchaseToken())) {
            JoypleLogger.d(TAG + "purchase item version is V5");
            JoypleIabAPI.requestOneStoreConsume(purchase.getToken(), null);
            return;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseData(purchaseData)
                .build();

        mPurchaseClient.consumeAsync(consumeParams, new ConsumeListener() {
            @Override
            public void onConsumeResponse(IapResult iapResult, PurchaseData purchaseData) {
                // The consume outcome goes through the shared code mapping and is only logged
                // here. Code 8 maps to 1008, "item not owned".
                JoypleResult<Void> result = getResponseResult(iapResult.getResponseCode());
                if (!result.isSuccess()) {
                    JoypleLogger.d(TAG + "OneStore Service consume 실패 : " + result.getErrorCode() + ":" + result.getErrorMessage());
                    return;
                }
                JoypleLogger.d(TAG + "OneStore Service consume 성공");
            }
        });
    }

    @Override
    public void buyItemWithExternalPayment(String hostSid, String nickname, String mexPayParam, IJoypleResultCallback<APurchase> callback) {
        // Always fails with -699; external payment is not offered through this store.
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    /**
     * Returns a usable client in three ordered stages: build it if missing, connect if mbConnected
     * is false, and prompt for sign-in if mbNeedLogin is true. Each stage waits for its
     * asynchronous result, so this method blocks the caller.
     */
    private JoypleResult<PurchaseClient> getPurchaseClient() {
        if (mPurchaseClient == null) {
            // The client is built inside runOnUiThread. This thread waits on a latch with a count
            // of one, which is released only after mPurchaseClient has been assigned.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            mActivity.runOnUiThread(() -> {
                mPurchaseClient = PurchaseClient.newBuilder(mActivity)
                        .setListener(this)
                        .setBase64PublicKey("")
                        .build();
                countDownLatch.countDown();
            });

            try {
                countDownLatch.await();
            } catch (InterruptedException e) { /* 대기 중 인터럽트는 무시한다 */ }
        }

        // The connection result is handed back through the MutexLock. lock() waits until one of
        // the listener branches below stores a result with setContent and calls unlock.
        if (!mbConnected) {
            MutexLock<JoypleResult<Void>> lockResult = MutexLock.CreateLock();
            mPurchaseClient.startConnection(new PurchaseClientStateListener() {
                @Override
                public void onSetupFinished(IapResult iapResult) {
                    JoypleResult<Void> result = getResponseResult(iapResult.getResponseCode());
                    // 1010 : 로그인이 필요
                    if (!result.isSuccess()) {
                        // On 1010, getResponseResult has already set mbNeedLogin, and mbConnected
                        // is set true before the dialog. So whatever the login outcome, later
                        // calls skip startConnection and go to the mbNeedLogin branch instead.
                        if (result.getErrorCode() == 1010) {
                            mbConnected = true;
                            oneStoreLoginDialog(new IJoypleResultCallback<Void>() {
                                @Override
                                public void onResult(JoypleResult<Void> result) {
                                    lockResult.setContent(result);
                                    lockResult.unlock();
                                }
                            });
                        } else if (result.getErrorCode() == 1011) {
                            /*
                             * 1011 : 원스토어 서비스앱 업데이트 필요
                             */
                            oneStoreUpdateOrInstall(new IJoypleResultCallback<Void>() {
                                @Override
                                public void onResult(JoypleResult<Void> result) {
                                    // The update/install outcome becomes this connection attempt's
                                    // result. mbConnected stays false, so the next call runs
                                    // startConnection again.
                                    lockResult.setContent(result);
                                    lockResult.unlock();
                                }
                            });
                        } else {
                            /*
                             * 나머지 에러코드는 그대로 전달한다.
                             */
                            lockResult.setContent(result);
                            // Every other failure is passed through unchanged. For example,
                            // response code 2 becomes 1002, the network error, and the caller
                            // receives it as a failure.
                            lockResult.unlock();
                        }
                        return;
                    }
                    // Success path: mark the client connected and release the waiting thread with
                    // a success result.
                    mbConnected = true;
                    lockResult.setContent(JoypleResult.GetSuccessResult());
                    lockResult.unlock();
                }

                @Override
                public void onServiceDisconnected() {
                    JoypleLogger.e(TAG + "onServiceDisconnected");
                    // Only the flag changes here. The next getPurchaseClient sees false and runs
                    // startConnection again on the same client.
                    mbConnected = false;
                }

            });
            lockResult.lock();
            JoypleResult<Void> lockResultContent = lockResult.getContent();
            // A failed setup, a cancelled login dialog or a cancelled update all come back here as
            // a failure, so no client is returned.
            if (!lockResultContent.isSuccess()) {
                return JoypleResult.GetFailResult(lockResultContent);
            }
            return JoypleResult.GetSuccessResult(mPurchaseClient);
        }

        // Reached when the client is connected but sign-in is still pending, for example after the
        // user cancelled the dialog. The Cancel button does not touch mbNeedLogin, so every later
        // call prompts again until sign-in succeeds.
        if (mbNeedLogin) {
            MutexLock<JoypleResult<Void>> lockResult = MutexLock.CreateLock();
            oneStoreLoginDialog(new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    lockResult.setContent(result);
                    lockResult.unlock();
                }
            });
            lockResult.lock();
            JoypleResult<Void> lockResultContent = lockResult.getContent();
            if (!lockResultContent.isSuccess()) {
                return JoypleResult.GetFailResult(lockResultContent);
            }
            return JoypleResult.GetSuccessResult(mPurchaseClient);
        }

        return JoypleResult.GetSuccessResult(mPurchaseClient);
    }

    /**
     * The Confirm button runs the ONE store sign-in flow. The Cancel button fails the callback
     * with code 1, "payment cancelled". Either way, the callback is what releases the thread
     * waiting in getPurchaseClient.
     */
    private void oneStoreLoginDialog(IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "원스토어 로그인 시작");
        // 로그인이 필요한 유저 에러일 경우, 다이얼로그를 띄우는 부분
        JoypleDialog.Builder builder = new JoypleDialog.Builder(mActivity)
                .setTitle(0xFF222222, LanguageDataAdapter.GetInstance().getLocalizeString("alert_onestore_title"))
                .setMainContent(0xFF666666, LanguageDataAdapter.GetInstance().getLocalizeString("alert_onestore_login"))
                .setPositiveButton(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        oneStoreLogin(callback);
                    }
                })
                .setNegativeButton(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_cancel_btn_title"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(JoypleResult.GetFailResult(1, "결제가 취소되었습니다."));
                    }
                });
        // The dialog is shown through runOnUiThread because this method is reached from the
        // billing thread or from store callbacks.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });
    }

    private void oneStoreLogin(IJoypleResultCallback<Void> callback) {
        GaaSignInClient signInClient = GaaSignInClient.getClient(mActivity);
        signInClient.launchSignInFlow(mActivity, new OnAuthListener() {
            @Override
            public void onResponse(SignInResult signInResult) {
                // Sign-in codes go through the same mapping as IAP codes: 0 means success, and any
                // other code becomes code + 1000.
                JoypleResult<Void> result = getResponseResult(signInResult.getCode());

                // mbNeedLogin is cleared only when sign-in succeeds, so a failed sign-in makes
                // getPurchaseClient prompt again on its next call.
                mbNeedLogin = !result.isSuccess();
                callback.onResult(result);
            }
        });
    }

    /**
     * Runs the store's update/install flow. A non-success response maps to code 1, "cancelled",
     * and an exception thrown while launching the flow maps to -3501. Either way the callback is
     * reached, so the waiting thread is released.
     */
    private void oneStoreUpdateOrInstall(IJoypleResultCallback<Void> callback) {
        try {
            mPurchaseClient.launchUpdateOrInstallFlow(mActivity, new IapResultListener() {
                @Override
                public void onResponse(IapResult iapResult) {
                    if (!iapResult.isSuccess()) {
                        callback.onResult(JoypleResult.GetFailResult(1, "취소되었습니다."));
                        return;
                    }
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            });
        } catch (Exception e) {
            callback.onResult(JoypleResult.GetFailResult(-3501, "원스토어 서비스 설치/업데이트 페이지 이동 중 알 수 없는 오류가 발생하였습니다."));
        }
    }

    /**
     * Wraps each product's original JSON in an OneStoreItemInfo. A null list gives an empty list,
     * and a JSONException propagates to requestItemDetails.
     */
    private List<AItemInfo> getProductInfoInventory(List<ProductDetail> itemList) throws JSONException {
        List<AItemInfo> itemDetailList = new ArrayList<>();
        if (itemList != null) {
            for (ProductDetail product : itemList) {
                String productDetail = product.getOriginalJson();
                itemDetailList.add(new OneStoreItemInfo(productDetail));
            }
        }

        return itemDetailList;
    }

    /**
     * Maps a store or sign-in response code to a JoypleResult. Code 0 gives status 1 (success).
     * Any other code becomes errorCode = responseCode + 1000 with status 0 and a Korean message,
     * so responseCode 3 gives 1003, the purchase-processing error.
     */
    private JoypleResult<Void> getResponseResult(int responseCode) {
        JoypleResult.Builder<Void> builder = new JoypleResult.Builder<>();
        if (responseCode == 0) {
            return builder.status(1).build();
        }

        // Because of this offset, the cases below are keyed by responseCode + 1000. For example,
        // case 2007 matches responseCode 1007.
        int errorCode = responseCode + 1000;
        switch (errorCode) {
            case 1001:
                builder.status(0)
                        .error(errorCode, "결제가 취소되었습니다.");
                break;
            case 1002:
                builder.status(0)
                        .error(errorCode, "단말 또는 서버 네트워크 오류가 발생하였습니다.");
                break;
            case 1003:
                builder.status(0)
                        .error(errorCode, "구매 처리 과정에서 오류가 발생하였습니다.");
                break;
            case 1004:
                builder.status(0)
                        .error(errorCode, "상품이 판매중이 아니거나 구매할 수 없는 상태입니다.");
                break;
            case 1005:
                builder.status(0)
                        .error(errorCode, "올바르지 않은 구매 요청입니다.");
                break;
            case 1006:
                builder.status(0)
                        .error(errorCode, "정의되지 않은 기타 오류가 발생했습니다.");
                break;
            case 1007:
                builder.status(0)
                        .error(errorCode, "이미 아이템을 소유하고 있습니다.");
                break;
            case 1008:
                builder.status(0)
                        .error(errorCode, "아이템을 소유하고 있지 않아 comsume 할 수 없습니다.");
                break;
            case 1009:
                builder.status(0)
                        .error(errorCode, "결제 가능 여부 및 결제 수단 확인 후 다시 결제해주세요.");
                break;
            case 1010:
                // Setting the flag here means any call path that sees code 10 marks the user as
                // needing sign-in, not only the connection setup.
                mbNeedLogin = true;
                builder.status(0)
                        .error(errorCode, "구매를 위해 원스토어 로그인이 필요합니다.");
                break;
            case 1011:
                builder.status(0)
                        .error(errorCode, "원스토어 서비스앱의 업데이트가 필요합니다.");
                break;
            case 1012:
                builder.status(0)
                        .error(errorCode, "비정상 앱에서 결제가 요청되었습니다.");
                break;
            case 2006:
                builder.status(0)
                        .error(errorCode, "결제 모듈 설치에 실패하였습니다.");
                break;
            case 2005:
                builder.status(0)
                        .error(errorCode, "입력하신 라이센스 키가 유효하지 않습니다.");
                break;
            case 2007:
                // Marks the connection as dropped, so the next getPurchaseClient runs
                // startConnection again and consume returns early until then.
                mbConnected = false;
                builder.status(0)
                        .error(errorCode, "결제 모듈의 연결이 끊어졌습니다.");
                break;
            case 2008:
                builder.status(0)
                        .error(errorCode, "지원하지 않는 기능입니다.");
                break;
            case 2009:
                builder.status(0)
                        .error(errorCode, "서비스와 통신하는 시간이 초과되었습니다.");
                break;
            case 2002:
                builder.status(0)
                        .error(errorCode, "구매정보의 서명 검증 에러.");
                break;
            case 2003:
                builder.status(0)
                        .error(errorCode, "정상적이지 않은 파라미터 입력.");
                break;
            case 2004:
                builder.status(0)
                        .error(errorCode, "정의되지 않는 에러.");
                break;
            // Codes with no case fall here with the generic "undefined error" message. For
            // example, responseCode -1 gives errorCode 999.
            default:
                builder.status(0)
                        .error(errorCode, "정의되지 않은 기타 오류가 발생했습니다.");
                break;
        }
        return builder.build();
    }
}
