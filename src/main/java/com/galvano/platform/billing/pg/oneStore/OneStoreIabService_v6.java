/*
 * Adapts the store SDK's PurchaseClient to IIabService, covering store info, product detail
 * queries, lookup of unconsumed purchases, launching a purchase, and consuming one. Each operation
 * except consume first calls getPurchaseClient, which builds and connects the client if needed.
 * When the store asks, it also runs a login dialog or an install/update flow, blocking the calling
 * thread on a MutexLock until the outcome is known. getResponseResult maps SDK response codes into
 * results and also updates the shared mbConnected and mbNeedLogin flags, which decide whether the
 * next call reconnects or prompts login again. Purchase outcomes arrive through
 * onPurchasesUpdated, so buyItem leaves its request and callback in fields for that listener.
 */
package com.galvano.platform.billing.pg.oneStore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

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
import com.gaa.sdk.iap.PurchasesListener;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.gaa.sdk.iap.StoreInfoListener;
import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.info.ItemInfoOneStore;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.model.purchase.PurchaseOneStroe;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.MutexLock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PurchasesUpdatedListener because getPurchaseClient registers this instance as the
 * client's listener, so purchase-flow results come back to onPurchasesUpdated rather than to
 * buyItem.
 */
public class OneStoreIabService_v6 implements IIabService, PurchasesUpdatedListener {
    //// Constants ////
    private static final String TAG = JoypleUtil.GetClassTagName(OneStoreIabService_v6.class);

    /**
     * Product type passed to every detail query, purchase query and purchase flow, so only this
     * one product type is ever handled here.
     */
    private static final String PRODUCT_TYPE = "inapp";

    //// Members ////
    // For Bind
    private boolean mbConnected = false;
    /**
     * Set by getResponseResult when the SDK reports code 10 (mapped to 1010) and recomputed by
     * oneStoreLogin after each login attempt; while true and connected, getPurchaseClient shows
     * the login dialog before returning the client.
     */
    private boolean mbNeedLogin = false;
    /**
     * Stays null until startIabService gets a successful store info response; it doubles as the
     * "already started" marker and is passed into every PurchaseOneStroe built afterwards.
     */
    private String mMarketCode;

    private final Activity mActivity;
    private final Context mContext;

    /**
     * Created once in getPurchaseClient and reused; stopIabService ends its connection but keeps
     * the instance.
     */
    private PurchaseClient mPurchaseClient;

    /**
     * Pending purchase state shared between buyItem and onPurchasesUpdated; a second buyItem
     * before the first result arrives overwrites both fields.
     */
    private IJoypleResultCallback<APurchase> mBuyItemCallback;
    private ARequestItem mReqeustItem;

/**
 * Keeps the activity for dialogs and SDK flows; the options parsing below only feeds log output
 * and sets no field.
 */
public OneStoreIabService_v6(Activity activity, JSONObject options, int uiClientApiVersion) {
    this.mActivity = activity;
    this.mContext = activity.getApplicationContext();

    final String xorTAppId = options.optString("appid");
    JoypleLogger.d(TAG + "XORtAppId : " + xorTAppId);

    String decryptTAppId = xorTAppId;

    try {
        decryptTAppId = CryptoUtil.deCrypt(xorTAppId, JoypleGameInfoManager.GetInstance().getClientSecret());
    } catch (Exception e) {
        JoypleLogger.d(TAG + "exception: " + e);
    }

    JoypleLogger.d(TAG + "decryptTAppId : " + decryptTAppId + " clientApiVersion : " + uiClientApiVersion);
}

@Override
public boolean isIabServiceInitialized() {
    // Reflects only the connect/disconnect flag, which is set by setup callbacks and cleared by
    // onServiceDisconnected or a mapped 2007 response.
    return mbConnected;
}

@Override
public void startIabService(final IJoypleResultCallback<Void> callback) {

    JoypleLogger.d(TAG + "OneStore Service Start ");

    // 1. purchase client 생성
    final JoypleResult<PurchaseClient> purchaseClient = getPurchaseClient();
    // getPurchaseClient may block here while connection setup, login or install/update completes,
    // so this runs before the market code check.
    if (purchaseClient.isSuccess() == false) {
        callback.onResult(JoypleResult.GetFailResult(purchaseClient));
        return;
    }

    // A second start call skips the store info query and reports success immediately, because the
    // market code is already cached.
    if (mMarketCode != null) {
        // 이미 중복 호출한 적이 있다면
        callback.onResult(JoypleResult.GetSuccessResult());
        return;
    }

    // 2. 결제 시작시 사전작업
    purchaseClient.getContent().getStoreInfoAsync(new StoreInfoListener() {
        @Override
        public void onStoreInfoResponse(IapResult result, String marketCode) {
            JoypleResult<Void> responseResult = getResponseResult(result.getResponseCode());
            if (responseResult.isSuccess() == false) {
                callback.onResult(JoypleResult.GetFailResult(responseResult));
                return;
            }

            // Saved only on success, so a failed query leaves mMarketCode null and the next start
            // call queries again.
            mMarketCode = marketCode;
            callback.onResult(JoypleResult.GetSuccessResult());
        }
    });
}

@Override
public void stopIabService() {
    // Only the connection is ended; mbConnected is left as is and is cleared only if the SDK later
    // calls onServiceDisconnected.
    if (mPurchaseClient != null) {
        mPurchaseClient.endConnection();
    }
}

@Override
public void requestItemDetails(boolean silent, List<String> productIds, final IJoypleResultCallback<List<AItemInfo>> callback) {
    // 1. purchase client 생성
    final JoypleResult<PurchaseClient> purchaseClient = getPurchaseClient();
    if (purchaseClient.isSuccess() == false) {
        callback.onResult(JoypleResult.GetFailResult(purchaseClient));
        return;
    }

    // Product IDs are passed through as given; the SDK response, not this list, decides which
    // entries come back.
    ProductDetailsParams paramsSku = ProductDetailsParams.newBuilder()
            .setProductIdList(productIds)
            .setProductType(PRODUCT_TYPE)
            .build();

    // Query Detail product
    purchaseClient.getContent().queryProductDetailsAsync(paramsSku, new ProductDetailsListener() {
        @Override
        public void onProductDetailsResponse(IapResult result, List<ProductDetail> productDetails) {
            JoypleResult<Void> responseResult = getResponseResult(result.getResponseCode());
            if (responseResult.isSuccess() == false) {
                callback.onResult(JoypleResult.GetFailResult(responseResult));
                return;
            }

            try {
                // If any single detail fails to parse, the whole result becomes error 2001 and no
                // partial list is returned.
                List<AItemInfo> inventory = getProductInfoInventory(productDetails);
                callback.onResult(JoypleResult.GetSuccessResult(inventory));
            } catch (JSONException e) {
                callback.onResult(JoypleResult.GetFailResult(2001, "응답 데이터 파싱 오류."));
            }
        }
    });
}

@Override
public void requestPurchase(final IJoypleResultCallback<IabInventory> callback) {
    // 1. purchase client 생성
    final JoypleResult<PurchaseClient> purchaseClient = getPurchaseClient();
    if (purchaseClient.isSuccess() == false) {
        callback.onResult(JoypleResult.GetFailResult(purchaseClient));
        return;
    }

    JoypleLogger.d(TAG + "OneStore Service consume 처리 안된 구매 내역 조회");

    // Returns purchases the store still holds as unconsumed, which lets the caller finish or
    // consume items bought earlier.
    purchaseClient.getContent().queryPurchasesAsync(PRODUCT_TYPE, new PurchasesListener() {
        @Override
        public void onPurchasesResponse(IapResult result, List<PurchaseData> list) {
            JoypleResult<Void> responseResult = getResponseResult(result.getResponseCode());
            if (responseResult.isSuccess() == false) {
                callback.onResult(JoypleResult.GetFailResult(responseResult));
                return;
            }
            try {
                IabInventory inventory = new IabInventory();
                if (list != null) {
                    for (PurchaseData purchase : list) {
                        JoypleLogger.d(TAG + "purchase info : " + purchase);
                        // Restored purchases are wrapped with a null request item because the
                        // original request is not known here; the market code is null if
                        // startIabService never succeeded.
                        inventory.addPurchase(new PurchaseOneStroe(null, purchase, mMarketCode));
                    }
                }

                callback.onResult(JoypleResult.GetSuccessResult(inventory));
            } catch (JSONException e) {
                callback.onResult(JoypleResult.GetFailResult(2001, "응답 데이터 파싱 오류."));
            }
        }
    });
}

@Override
public void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback) {
    // Reports success with a null list, so callers must treat null as "no history" for this store.
    callback.onResult(JoypleResult.GetSuccessResult((List<APurchase>) null));
}

@Override
public void buyItem(Activity currentActivity, ARequestItem requsetItem, JSONObject externalPayload, final IJoypleResultCallback<APurchase> callback) {
    // 1. purchase client 생성
    final JoypleResult<PurchaseClient> purchaseClient = getPurchaseClient();
    if (purchaseClient.isSuccess() == false) {
        callback.onResult(JoypleResult.GetFailResult(purchaseClient));
        return;
    }

    JoypleLogger.d(TAG + "OneStore Service 결제 시작");

    // Saved before launching because the flow reports back asynchronously through
    // onPurchasesUpdated, which reads these two fields.
    mReqeustItem = requsetItem;
    mBuyItemCallback = callback;

    PurchaseFlowParams purchaseFlowParams = PurchaseFlowParams.newBuilder()
            .setProductId(requsetItem.getProductId())
            .setProductName(requsetItem.getName())
            .setProductType(PRODUCT_TYPE)
            .setDeveloperPayload(requsetItem.getPGDeveloperPayload())
            .build();

    // The flow is launched on the constructor's activity, not on currentActivity.
    purchaseClient.getContent().launchPurchaseFlow(mActivity, purchaseFlowParams);
}

@Override
public void onPurchasesUpdated(IapResult result, List<PurchaseData> list) {
    JoypleResult<Void> responseResult = getResponseResult(result.getResponseCode());
    // A null or empty list is routed to the failure branch even when the response code itself maps
    // to success.
    if (responseResult.isSuccess() == false || (list == null || list.size() == 0)) {
        mBuyItemCallback.onResult(JoypleResult.GetFailResult(responseResult));
        return;
    }

    PurchaseOneStroe purchase;

    try {
        // Only the first purchase in the list is used; it is paired with the request saved by
        // buyItem.
        purchase = new PurchaseOneStroe(mReqeustItem, list.get(0), mMarketCode);
    } catch (JSONException e) {
        e.printStackTrace();

        mBuyItemCallback.onResult(JoypleResult.GetFailResult(2001, "응답 데이터 파싱 오류"));
        return;
    }

    mBuyItemCallback.onResult(JoypleResult.GetSuccessResult(purchase));
}

@Override
public void buyItemWithExternalPayment(String productId, String price, String externalPayload, final IJoypleResultCallback<APurchase> callback) {
    // External payment is not offered through this store, so callers always get error -699.
    callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
}

@Override
public void consume(APurchase purchase, final IJoypleResultCallback<Void> callback) {
    // Returns without touching the callback when not connected; unlike the other operations, this
    // one does not connect on demand.
    if (mbConnected == false || mPurchaseClient == null) {
        return;
    }

    JoypleLogger.d(TAG + "OneStore Service consume 시작");
    PurchaseData puchaseData;

    try {
        // Rebuilds the SDK's PurchaseData from the JSON stored in the purchase; a parse failure is
        // reported as error 2001.
        puchaseData = new PurchaseData(purchase.getOriginalJsonStr());
    } catch (JSONException e) {
        callback.onResult(JoypleResult.GetFailResult(2001, "응답 데이터 파싱 오류"));
        return;
    }

    JoypleLogger.d(TAG + "MY purchase info : " + puchaseData);

    // An empty purchase token marks a purchase from the older SDK generation; that purchase is
    // consumed through JoypleIabAPI using purchase.getToken() instead of through the client.
    if (TextUtils.isEmpty(puchaseData.getPurchaseToken())) {
        JoypleLogger.d(TAG + "purchase item version is V5");
        JoypleIabAPI.requestOneStoreConsume(purchase.getToken(), null);
    } else {
        JoypleLogger.d(TAG + "purchase item version is V6");

        final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseData(puchaseData).build();
        // The outcome of consumeAsync is only logged; the callback passed to consume is not
        // invoked on this path.
        mPurchaseClient.consumeAsync(consumeParams, new ConsumeListener() {
            @Override
            public void onConsumeResponse(IapResult result, PurchaseData purchaseData) {
                // Mapping the code can still change the shared flags, for example a 2007 response
                // clears mbConnected.
                JoypleResult<Void> responseResult = getResponseResult(result.getResponseCode());
                if (responseResult.isSuccess() == false) {
                    JoypleLogger.d(TAG + "OneStore Service consume 실패 : " + responseResult.getErrorCode() + ":" + responseResult.getErrorMessage());
                    return;
                }

                JoypleLogger.d(TAG + "OneStore Service consume 성공");
            }
        });
    }
}

@Override
public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Activity results are not used by this service, so false tells the caller they were not
    // consumed here.
    return false;
}

@Override
public void onPause() {

}

@Override
public void onResume() {

}

/**
 * Must run off the UI thread: lockResult.lock() waits for SDK callbacks and for the dialog, which
 * is shown through runOnUiThread.
 */
private JoypleResult<PurchaseClient> getPurchaseClient() {
    // The client is built once, with this instance as purchase listener; later calls reuse it even
    // after stopIabService.
    if (mPurchaseClient == null) {
        mPurchaseClient = PurchaseClient.newBuilder(mActivity)
                .setListener(this)
                .setBase64PublicKey("")
                .build();
    }

    // Setup ends on one of three paths (login dialog for 1010, install/update for 1011, or a
    // direct result), and each path stores a result and unlocks exactly once.
    if (mbConnected == false) {
        final MutexLock lockResult = MutexLock.CreateLock();

        mPurchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult result) {
                JoypleResult<Void> responseResult = getResponseResult(result.getResponseCode());
                if (responseResult.isSuccess() == false) {
                    // For 1010, mbConnected is set true before the dialog, so a later call that
                    // still needs login skips reconnecting and goes through the mbNeedLogin
                    // branch.
                    if (responseResult.getErrorCode() == 1010) {
                        // 원스토어 로그인 플로우 진행
                        mbConnected = true;
                        oneStoreLoginDialog(new IJoypleResultCallback<Void>() {
                            @Override
                            public void onResult(JoypleResult<Void> result) {
                                lockResult.setContent(result);
                                lockResult.unlock();
                            }
                        });
                    } else if (responseResult.getErrorCode() == 1011) {
                        // 원스토어 업데이트 플로우 진행
                        oneStoreUpdateOrInstall(new IJoypleResultCallback<Void>() {
                            @Override
                            public void onResult(JoypleResult<Void> result) {
                                lockResult.setContent(result);
                                lockResult.unlock();
                            }
                        });
                    } else {
                        // Any other setup failure is returned as mapped; getResponseResult has
                        // already applied its flag side effects, such as clearing mbConnected for
                        // 2007.
                        lockResult.setContent(responseResult);
                        lockResult.unlock();
                    }
                    return;
                }

                // Only a successful setup response marks the client connected for later calls.
                mbConnected = true;
                lockResult.setContent(JoypleResult.GetSuccessResult());
                lockResult.unlock();
            }

            @Override
            public void onServiceDisconnected() {
                JoypleLogger.e(TAG + "onServiceDisconnected");
                // Clearing the flag makes the next getPurchaseClient call run startConnection
                // again.
                mbConnected = false;
            }
        });

        // Blocks until one of the setup paths above calls unlock; the content is a
        // JoypleResult<Void> in every path.
        lockResult.lock();

        JoypleResult<Void> result = (JoypleResult<Void>) lockResult.getContent();
        if (result.isSuccess() == false) {
            return JoypleResult.GetFailResult(result);
        }

        return JoypleResult.GetSuccessResult(mPurchaseClient);
    } else {
        // Already connected but a previous response or login attempt left mbNeedLogin true, so the
        // user is asked to log in again before the client is handed out.
        if (mbNeedLogin == true) {
            final MutexLock lockResult = MutexLock.CreateLock();

            oneStoreLoginDialog(new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    lockResult.setContent(result);
                    lockResult.unlock();
                }
            });

            lockResult.lock();

            JoypleResult<Void> result = (JoypleResult<Void>) lockResult.getContent();
            if (result.isSuccess() == false) {
                return JoypleResult.GetFailResult(result);
            }

            return JoypleResult.GetSuccessResult(mPurchaseClient);
        } else {
            return JoypleResult.GetSuccessResult(mPurchaseClient);
        }
    }
}

/**
 * Confirm starts the SDK login flow, and Cancel reports failure code 1 without attempting login;
 * the callback receives a result from exactly one of the two paths.
 */
private void oneStoreLoginDialog(final IJoypleResultCallback<Void> callback) {
    JoypleLogger.d(TAG + "원스토어 로그인 시작");
    JoypleDialog.Builder builder = new JoypleDialog.Builder(mActivity)
            .setTitle(-14540254, LanguageDataAdapter.GetInstance().getLocalizeString("alert_onestore_title"))
            .setMainContent(-10066330, LanguageDataAdapter.GetInstance().getLocalizeString("alert_onestore_login"))
            .setPositiveButton(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    oneStoreLogin(callback);
                }
            })
            .setNegativeButton(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_cancel_btn_title"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    callback.onResult(JoypleResult.GetFailResult(1, "결제가 취소되었습니다."));
                }
            });

    // The dialog is built on the calling thread but shown on the UI thread, because the caller is
    // blocked waiting on the lock.
    mActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            builder.create().show();
        }
    });
}

/**
 * Needs mPurchaseClient already built; it is only reached from getPurchaseClient's dialog paths,
 * which run after the client exists.
 */
private void oneStoreLogin(final IJoypleResultCallback<Void> callback) {
    mPurchaseClient.launchLoginFlowAsync(mActivity, new IapResultListener() {
        @Override
        public void onResponse(IapResult result) {
            JoypleResult<Void> responseResult = getResponseResult(result.getResponseCode());
            // A failed login keeps mbNeedLogin true, so the next getPurchaseClient call shows the
            // dialog again; a successful login clears it.
            mbNeedLogin = (responseResult.isSuccess() == false);
            callback.onResult(responseResult);
        }
    });
}

/**
 * Used for SDK code 11 (mapped to 1011); the result only tells whether the flow finished, and it
 * does not mark the client connected.
 */
private void oneStoreUpdateOrInstall(final IJoypleResultCallback<Void> callback) {
    try {
        // 원스토어 설치/업데이트 페이지로 이동
        mPurchaseClient.launchUpdateOrInstallFlow(mActivity, new IapResultListener() {
            @Override
            public void onResponse(IapResult result) {
                // Any unsuccessful result from the flow is reported as code 1, whatever the SDK
                // code was.
                if (!result.isSuccess()) {
                    // 사용자 취소 등으로 인해 진행 불가
                    callback.onResult(JoypleResult.GetFailResult(1, "취소되었습니다."));
                    return;
                }

                // 결제 process 새로 시작 (init 응답 응답 전달)
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        });
    } catch (Exception e) {
        // An exception thrown while launching the flow is turned into -3501 so the waiting lock is
        // still released.
        callback.onResult(JoypleResult.GetFailResult(-3501, "원스토어 서비스 설치/업데이트 페이지 이동 중 알 수 없는 오류가 발생하였습니다."));
    }
}

/**
 * A null detail list yields an empty list; JSONException from any item propagates to
 * requestItemDetails, discarding the whole list.
 */
private List<AItemInfo> getProductInfoInventory(List<ProductDetail> productDetails) throws JSONException {
    List<AItemInfo> inventory = new ArrayList<>();

    if (productDetails != null) {
        for (ProductDetail productDetail : productDetails) {
            String originalJson = productDetail.getOriginalJson();
            ItemInfoOneStore info = new ItemInfoOneStore(originalJson);
            inventory.add(info);
        }
    }

    return inventory;
}

/**
 * Every nonzero SDK code is shifted by 1000 before the switch. For example, SDK code 10 becomes
 * 1010 and sets mbNeedLogin, while SDK code 1007 becomes 2007 and clears mbConnected.
 */
private JoypleResult<Void> getResponseResult(int code) {
    JoypleResult.Builder<Void> builder = new JoypleResult.Builder<>();

    // Zero is the only success code and is returned unshifted, with status 1 and no error.
    if (code == 0) {
        return builder.status(1).build();
    }

    // The shifted code is also the error code callers receive, so callers see 1001 to 1012 and
    // 2002 to 2009 rather than the raw SDK values.
    code += 1000;

    switch (code) {
        case 1001:
            return builder.status(0).error(code, "결제가 취소되었습니다.").build();

        case 1002:
            return builder.status(0).error(code, "단말 또는 서버 네트워크 오류가 발생하였습니다.").build();

        case 1003:
            return builder.status(0).error(code, "구매 처리 과정에서 오류가 발생하였습니다.").build();

        case 1004: //  RESULT_ITEM_NOT_FOR_SALE
            return builder.status(0).error(code, "상품이 판매중이 아니거나 구매할 수 없는 상태입니다.").build();

        case 1005: // RESULT_BAD_REQUEST
            return builder.status(0).error(code, "올바르지 않은 구매 요청입니다.").build();

        case 1006: // RESULT_ERROR
            return builder.status(0).error(code, "정의되지 않은 기타 오류가 발생했습니다.").build();

        case 1007: // RESULT_ITEM_ALREADY_OWNED
            return builder.status(0).error(code, "이미 아이템을 소유하고 있습니다.").build();

        case 1008: // 아이템을 소유하고 있지 않아 comsume 할 수 없습니다.
            return builder.status(0).error(code, "아이템을 소유하고 있지 않아 comsume 할 수 없습니다.").build();

        case 1009:
            return builder.status(0).error(code, "결제 가능 여부 및 결제 수단 확인 후 다시 결제해주세요.").build();

        case 1010: // RESULT_NEED_LOGIN
            // This side effect is what makes getPurchaseClient show the login dialog on later
            // calls while still connected.
            mbNeedLogin = true;
            return builder.status(0).error(code, "구매를 위해 원스토어 로그인이 필요합니다.").build();

        case 1011: // RESULT_NEED_UPDATE
            return builder.status(0).error(code, "원스토어 서비스앱의 업데이트가 필요합니다.").build();


        case 1012: // RESULT_INVALID_USER
            return builder.status(0).error(code, "비정상 앱에서 결제가 요청되었습니다.").build();

        case 2002: // RESULT_VERIFICATION_FAILED
            return builder.status(0).error(code, "구매정보의 서명 검증 에러.").build();

        case 2003: // RESULT_BAD_INPUT
            return builder.status(0).error(code, "정상적이지 않는 파라미터 입력.").build();

        case 2004: // RESULT_DEVICE_UNSUPPORTED
            return builder.status(0).error(code, "정의되지 않는 에러.").build();

        case 2005: // RESULT_INVALID_LICENSE
            return builder.status(0).error(code, "입력하신 라이센스 키가 유효하지 않습니다.").build();

        case 2006: // RESULT_BILLING_UNAVAILABLE
            return builder.status(0).error(code, "결제 모듈 설치에 실패하였습니다.").build();

        case 2007: // RESULT_SERVICE_DISCONNECTED
            // Clears the connection flag so the next getPurchaseClient call runs startConnection
            // again.
            mbConnected = false;
            return builder.status(0).error(code, "결제 모듈의 연결이 끊어졌습니다.").build();

        case 2008: // RESULT_FEATURE_NOT_SUPPORTED
            return builder.status(0).error(code, "지원하지 않는 기능입니다.").build();

        case 2009: // RESULT_SERVICE_TIMEOUT
            return builder.status(0).error(code, "서비스와 통신하는 시간이 초과되었습니다.").build();
    }

    // Codes with no case, such as 1013 or 2001, still fail, keeping their shifted code with the
    // generic message.
    return builder.status(0).error(code, "정의되지 않은 기타 오류가 발생했습니다.").build();

}
}
