/*
 * Connects a game's billing layer to the ONE store in-app purchase SDK (com.gaa.sdk). It handles
 * connection setup, the store category lookup, product detail queries, queries for purchases the
 * store still holds, the purchase flow and consumption. Each public operation except consume first
 * calls getPurchaseClient. That method builds a single PurchaseClient on first use, starts its
 * connection, and blocks the calling thread on a MutexLock until setup finishes, possibly after a
 * sign-in or update/install detour. The purchase flow is split in two: buyItem stores the request
 * and callback in fields, and the SDK later reports the outcome to onPurchasesUpdated, which reads
 * them back. SDK response codes become JoypleResult values through getResponseResult, which also
 * updates the shared connection and login flags.
 */
package com.galvano.platform.billing.pg.oneStore;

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

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

 /**
  * The PurchaseClient is built with this object as its listener in getPurchaseClient, so
  * purchase-flow results arrive in onPurchasesUpdated rather than through handleActivityResult.
  */
 public class OneStoreIabService_v7 implements IIabService, PurchasesUpdatedListener {

    private static final String TAG = JoypleUtil.GetClassTagName(OneStoreIabService_v7.class);

    /**
     * This product type is passed to every detail query, purchase query and purchase flow, so only
     * purchases of this type are seen or started here.
     */
    private static final String PRODUCT_TYPE = "inapp";

    private final Activity mActivity;
    private final Context mContext;

    /**
     * Built lazily on the first getPurchaseClient call and reused afterwards; stopIabService ends
     * its connection but keeps the reference.
     */
    private PurchaseClient mPurchaseClient;

    /**
     * Set true after a successful setup, and also when setup reports code 1010 so the next call
     * goes to the login branch instead of reconnecting. Cleared by onServiceDisconnected and by
     * response code 1007, which getResponseResult maps to 2007.
     */
    private boolean mbConnected = false;

    /**
     * Store category from getStoreInfoAsync; once non-null, startIabService skips the query. It is
     * passed into every PurchaseOneStroe built here.
     */
    private String mMarketCode;

    /**
     * Written by buyItem and read back in onPurchasesUpdated; a second buyItem before the first
     * result arrives replaces both this and the callback.
     */
    private ARequestItem mReqeustItem;
    private IJoypleResultCallback<APurchase> mBuyItemCallback;

    /**
     * Set by getResponseResult on code 1010 and overwritten by oneStoreLogin with the sign-in
     * outcome. While true, getPurchaseClient shows the login dialog even on an established
     * connection.
     */
    private boolean mbNeedLogin = false;

    /**
     * Decrypts the configured app id with the client secret from JoypleGameInfoManager and logs
     * both values. If decryption throws, the exception is logged and the raw value is logged in
     * its place.
     */
    public OneStoreIabService_v7(Activity activity, JSONObject initInfo, int iapVersion) {
        mActivity = activity;
        mContext = activity.getApplicationContext();

        String tAppId = initInfo.optString("appid");
        JoypleLogger.d(TAG + "XORtAppId : " + tAppId);
        String decryptTAppId = tAppId;
        try {
            decryptTAppId = CryptoUtil.deCrypt(tAppId, JoypleGameInfoManager.GetInstance().getClientSecret());
        }catch (Exception e){
            JoypleLogger.d(TAG + "exception: " + e);
        }
        JoypleLogger.d(TAG + "decryptTAppId : " + decryptTAppId + " " + "clientApiVersion : " + iapVersion);
    }

    @Override
    public boolean isIabServiceInitialized() {
        // Reports only the connection flag, which is already true after a 1010 setup result even
        // while sign-in is still pending.
        return mbConnected;
    }

    @Override
    public void startIabService(final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "OneStore Service Start ");
        JoypleResult<PurchaseClient> getPurchaseClientResult = getPurchaseClient();
        if(!getPurchaseClientResult.isSuccess()){
            callback.onResult(JoypleResult.GetFailResult(getPurchaseClientResult));
            return;
        }

        if(mMarketCode != null){
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        PurchaseClient purchaseClient = getPurchaseClientResult.getContent();
        purchaseClient.getStoreInfoAsync(new StoreInfoListener() {
            @Override
            public void onStoreInfoResponse(IapResult iapResult, String category) {
                // Response code 0 maps to success; any other code yields a failure carrying the
                // offset error code.
                JoypleResult oneStoreInfoResult = getResponseResult(iapResult.getResponseCode());
                if(!oneStoreInfoResult.isSuccess()){
                    callback.onResult(JoypleResult.GetFailResult(oneStoreInfoResult));
                    return;
                }
                mMarketCode = category;

                callback.onResult(JoypleResult.GetSuccessResult());
            }
        });
    }

    @Override
    public void stopIabService() {
        if(mPurchaseClient != null) {
            mPurchaseClient.endConnection();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean handleActivityResult(int i, int i1, Intent intent) {
        return false;
    }

    @Override
    public void requestItemDetails(boolean restoreMode, List<String> itemIds, final IJoypleResultCallback<List<AItemInfo>> callback) {
        JoypleResult<PurchaseClient> getPurchaseClientResult = getPurchaseClient();
        if(!getPurchaseClientResult.isSuccess()){
            callback.onResult(JoypleResult.GetFailResult(getPurchaseClientResult));
            return;
        }
        PurchaseClient purchaseClient = getPurchaseClientResult.getContent();
        ProductDetailsParams params = ProductDetailsParams.newBuilder().setProductIdList(itemIds).
                setProductType(PRODUCT_TYPE).build();

        purchaseClient.queryProductDetailsAsync(params, new ProductDetailsListener() {
            @Override
            public void onProductDetailsResponse(IapResult iapResult, List<ProductDetail> productDetails) {
                JoypleResult result = getResponseResult(iapResult.getResponseCode());

                if(!result.isSuccess()){
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                try{
                    List<AItemInfo> productInfoInventory = getProductInfoInventory(productDetails);
                    callback.onResult(JoypleResult.GetSuccessResult(productInfoInventory));
                }catch (JSONException e) {
                    // 2001 lies outside the range getResponseResult produces for ordinary SDK
                    // codes, so callers can tell local parsing errors apart from store errors.
                    callback.onResult(JoypleResult.GetFailResult(2001, "응답 데이터 파싱 오류."));
                }
            }
        });
    }

    @Override
    public void requestPurchase(final IJoypleResultCallback<IabInventory> callback) {
        JoypleResult<PurchaseClient> getPurchaseClientResult = getPurchaseClient();
        if(!getPurchaseClientResult.isSuccess()){
            callback.onResult(JoypleResult.GetFailResult(getPurchaseClientResult));
            return;
        }
        JoypleLogger.d(TAG + "OneStore Service consume 처리 안된 구매 내역 조회");
        PurchaseClient purchaseClient = getPurchaseClientResult.getContent();
        purchaseClient.queryPurchasesAsync(PRODUCT_TYPE, new QueryPurchasesListener() {
            @Override
            public void onPurchasesResponse(IapResult iapResult, List<PurchaseData> purchases) {
                JoypleResult<Void> result = getResponseResult(iapResult.getResponseCode());
                if(!result.isSuccess()){
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                try {
                    IabInventory inv = new IabInventory();
                    if(purchases != null){
                        for (PurchaseData purchase : purchases) {
                            JoypleLogger.d(TAG + "purchase info : " + purchase);
                            // The request item is null because these purchases were not started in
                            // this session, so no ARequestItem is available to attach.
                            inv.addPurchase(new PurchaseOneStroe(null, purchase, mMarketCode));
                        }
                    }
                    callback.onResult(JoypleResult.GetSuccessResult(inv));
                }catch (JSONException e){
                    callback.onResult(JoypleResult.GetFailResult(2001, "응답 데이터 파싱 오류."));
                }
            }
        });
    }

    @Override
    public void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback) {
        // Reports success with null content and makes no store query.
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    @Override
    public void buyItem(Activity act, ARequestItem requestItem, JSONObject gameInfo, final IJoypleResultCallback<APurchase> callback) {
        JoypleResult<PurchaseClient> getPurchaseClientResult = getPurchaseClient();
        if(!getPurchaseClientResult.isSuccess()){
            callback.onResult(JoypleResult.GetFailResult(getPurchaseClientResult));
            return;
        }
        JoypleLogger.d(TAG + "OneStore Service 결제 시작");
        // Both fields must be set before launchPurchaseFlow, because onPurchasesUpdated has no
        // other way to reach the request and callback.
        mReqeustItem = requestItem;
        mBuyItemCallback = callback;

        PurchaseFlowParams purchaseFlowParams = PurchaseFlowParams.newBuilder()
                .setProductId(requestItem.getProductId())
                .setProductName(requestItem.getName())
                .setProductType(PRODUCT_TYPE)
                .setDeveloperPayload(requestItem.getPGDeveloperPayload())
                .build();

        PurchaseClient purchaseClient = getPurchaseClientResult.getContent();
        purchaseClient.launchPurchaseFlow(mActivity, purchaseFlowParams);
    }

    @Override
    public void buyItemWithExternalPayment(String str, String str1, String str2, IJoypleResultCallback<APurchase> callback) {
        // Always fails with -699, since this store path has no external-payment flow.
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void onPurchasesUpdated(IapResult iapResult, List<PurchaseData> purchases) {
        JoypleResult<Void> result = getResponseResult(iapResult.getResponseCode());
        if(!result.isSuccess() || purchases == null || purchases.size() == 0){
            mBuyItemCallback.onResult(JoypleResult.GetFailResult(result));
            return;
        }

        APurchase purchase;
        try {
            purchase = new PurchaseOneStroe(mReqeustItem, purchases.get(0), mMarketCode);
        } catch (JSONException e) {
            e.printStackTrace();
            mBuyItemCallback.onResult(JoypleResult.GetFailResult(2001, "응답 데이터 파싱 오류"));
            return;
        }
        mBuyItemCallback.onResult(JoypleResult.GetSuccessResult(purchase));
    }

    @Override
    @SneakyThrows
    public void consume(APurchase purchase, final IJoypleResultCallback<Void> callback) {
        if(!mbConnected || mPurchaseClient == null){
            return;
        }

        JoypleLogger.d(TAG + "OneStore Service consume 시작");

        PurchaseData purchaseInfo = new PurchaseData(purchase.getOriginalJsonStr());
        JoypleLogger.d(TAG + "MY purchase info : " + purchaseInfo);
        // Purchase data without a purchase token is treated as a V5-format purchase. It is
        // consumed through JoypleIabAPI.requestOneStoreConsume with the APurchase token instead of
        // the SDK.
        if(TextUtils.isEmpty(purchaseInfo.getPurchaseToken())){
            JoypleLogger.d(TAG + "purchase item version is V5");
            JoypleIabAPI.requestOneStoreConsume(purchase.getToken(),null);
            return;
        }


        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseData(purchaseInfo).build();
        mPurchaseClient.consumeAsync(consumeParams, new ConsumeListener() {
            @Override
            public void onConsumeResponse(IapResult iapResult, PurchaseData purchaseData) {
                // The consume outcome is only logged.
                JoypleResult<Void> result = getResponseResult(iapResult.getResponseCode());
                if(result.isSuccess()){
                    JoypleLogger.d(TAG + "OneStore Service consume 성공");
                }else{
                    JoypleLogger.d(TAG + "OneStore Service consume 실패 : " + result.getErrorCode() + ":" + result.getErrorMessage());
                }
            }
        });
    }

    /**
     * Blocks the calling thread until setup resolves. For example, a setup response code of 10
     * becomes errorCode 1010: getResponseResult sets mbNeedLogin, this listener sets mbConnected,
     * and the login dialog opens. The lock is released only when the user cancels or sign-in
     * completes. A response code of 11 becomes 1011 and launches the update/install flow while
     * mbConnected stays false, so the next call starts the connection again.
     */
    private JoypleResult<PurchaseClient> getPurchaseClient(){
        if(mPurchaseClient == null){
            mPurchaseClient = PurchaseClient.newBuilder(mActivity).setListener(this)
                    .setBase64PublicKey("")
                    .build();
        }

        if(!mbConnected){

            // The lock is created before startConnection so that the listener, which may run on
            // another thread, has somewhere to deliver its result.
            final MutexLock<JoypleResult<Void>> lockResult = MutexLock.CreateLock();

            mPurchaseClient.startConnection(new PurchaseClientStateListener() {

                @Override
                public void onSetupFinished(IapResult iapResult) {
                    JoypleResult result = getResponseResult(iapResult.getResponseCode());

                    if(!result.isSuccess()){
                        if(result.getErrorCode() == 1010){
                            // Marked connected before login so that the next call, if sign-in
                            // fails, takes the mbNeedLogin branch and does not restart the
                            // connection.
                            mbConnected = true;
                            oneStoreLoginDialog(new IJoypleResultCallback<Void>() {
                                @Override
                                public void onResult(JoypleResult<Void> result) {
                                    lockResult.setContent(result);
                                    lockResult.unlock();
                                }
                            });
                        }else if(result.getErrorCode() == 1011){
                            oneStoreUpdateOrInstall(new IJoypleResultCallback<Void>() {
                                @Override
                                public void onResult(JoypleResult<Void> result) {
                                    lockResult.setContent(result);
                                    lockResult.unlock();
                                }
                            });
                        } else{
                            lockResult.setContent(result);
                            lockResult.unlock();
                        }
                        return;
                    }
                    mbConnected = true;

                    lockResult.setContent(JoypleResult.GetSuccessResult());
                    lockResult.unlock();
                }

                @Override
                public void onServiceDisconnected() {
                    JoypleLogger.e(TAG + "onServiceDisconnected");
                    // Clearing the flag makes the next getPurchaseClient call start a new
                    // connection on the same client.
                    mbConnected = false;
                }
            });

            // Waits here until onSetupFinished, or the dialog or flow it starts, calls unlock with
            // a result.
            lockResult.lock();

            JoypleResult result = lockResult.getContent();

            if(!result.isSuccess()){
                return JoypleResult.GetFailResult(result);
            }

        }else if(mbNeedLogin){
            final MutexLock<JoypleResult<Void>> lock = MutexLock.CreateLock();
            oneStoreLoginDialog(new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    lock.setContent(result);
                    lock.unlock();

                }
            });

            lock.lock();

            JoypleResult result = lock.getContent();

            if(!result.isSuccess()){
                return JoypleResult.GetFailResult(result);
            }
        }
        return JoypleResult.GetSuccessResult(mPurchaseClient);
    }

    /**
     * The dialog is shown through runOnUiThread because the caller may be a worker thread that
     * stays blocked on a lock until this callback fires. Confirm starts sign-in; cancel fails with
     * code 1.
     */
    private void oneStoreLoginDialog(final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "원스토어 로그인 시작");
        final JoypleDialog.Builder build = new JoypleDialog.Builder(mActivity)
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

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                build.create().show();
            }
        });
    }

    /**
     * The sign-in result code goes through the same mapping as IAP codes. mbNeedLogin is then set
     * from its outcome, which overrides any value getResponseResult set during that mapping.
     */
    private void oneStoreLogin(final IJoypleResultCallback<Void> callback){

        GaaSignInClient client = GaaSignInClient.getClient(mActivity);
        client.launchSignInFlow(mActivity, new OnAuthListener() {
            @Override
            public void onResponse(SignInResult signInResult) {

                JoypleResult result = getResponseResult(signInResult.getCode());

                mbNeedLogin = !result.isSuccess();

                callback.onResult(result);
            }
        });
    }

    /**
     * A failed or cancelled flow reports code 1, and an exception while launching it reports
     * -3501. Success only reports back; the caller stays unconnected until the next attempt.
     */
    private void oneStoreUpdateOrInstall(final IJoypleResultCallback<Void> callback) {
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
            callback.onResult(JoypleResult.GetFailResult(-3501,
                    "원스토어 서비스 설치/업데이트 페이지 이동 중 알 수 없는 오류가 발생하였습니다."));
            return;
        }
    }

    /**
     * A null list gives an empty result. A JSONException from any single item propagates and
     * discards the items already built.
     */
    private List<AItemInfo> getProductInfoInventory(List<ProductDetail> details) throws JSONException {
        List<AItemInfo> productInfosInventory = new ArrayList<>();
        if(details != null){
            for (ProductDetail detail : details) {
                String originalJson = detail.getOriginalJson();
                productInfosInventory.add(new ItemInfoOneStore(originalJson));
            }
        }
        return productInfosInventory;
    }

    /**
     * Code 0 becomes a status-1 success with no error. Any other code is offset and paired with a
     * message. For example, 1 becomes 1001 (purchase cancelled) and 1002 becomes 2002 (signature
     * verification error).
     */
    private JoypleResult<Void> getResponseResult(int responseCode){
        JoypleResult.Builder<Void> resultBuilder = new JoypleResult.Builder<Void>();

        if (responseCode == 0) {
            return resultBuilder.status(1).build();
        }

        // OneStore response codes are reported with an offset of 1000
        int errorCode = responseCode + 1000;
        String message;
        // Codes outside these cases keep their offset value but get the generic undefined-error
        // message; for example, 15 becomes 1015.
        switch (errorCode) {
            case 1001:
                message = "결제가 취소되었습니다.";
                break;

            case 1002:
                message = "단말 또는 서버 네트워크 오류가 발생하였습니다.";
                break;

            case 1003:
                message = "구매 처리 과정에서 오류가 발생하였습니다.";
                break;

            case 1004:
                message = "상품이 판매중이 아니거나 구매할 수 없는 상태입니다.";
                break;

            case 1005:
                message = "올바르지 않은 구매 요청입니다.";
                break;

            case 1006:
                message = "정의되지 않은 기타 오류가 발생했습니다.";
                break;

            case 1007:
                message = "이미 아이템을 소유하고 있습니다.";
                break;

            case 1008:
                message = "아이템을 소유하고 있지 않아 comsume 할 수 없습니다.";
                break;

            case 1009:
                message = "결제 가능 여부 및 결제 수단 확인 후 다시 결제해주세요.";
                break;

            case 1010:
                // This mapping side effect marks sign-in as needed for whoever receives code 1010,
                // whether from setup or from a query.
                mbNeedLogin = true;
                message = "구매를 위해 원스토어 로그인이 필요합니다.";
                break;

            case 1011:
                message = "원스토어 서비스앱의 업데이트가 필요합니다.";
                break;

            case 1012:
                message = "비정상 앱에서 결제가 요청되었습니다.";
                break;

            case 2002:
                message = "구매정보의 서명 검증 에러.";
                break;
            case 2003:
                message = "정상적이지 않는 파라미터 입력.";
                break;
            case 2004:
                message = "정의되지 않는 에러.";
                break;
            case 2005:
                message = "입력하신 라이센스 키가 유효하지 않습니다.";
                break;
            case 2006:
                message = "결제 모듈 설치에 실패하였습니다.";
                break;
            case 2007:
                message = "결제 모듈의 연결이 끊어졌습니다.";
                // Clearing the flag here means the next operation reconnects through
                // getPurchaseClient.
                mbConnected = false;
                break;
            case 2008:
                message = "지원하지 않는 기능입니다.";
                break;
            case 2009:
                message = "서비스와 통신하는 시간이 초과되었습니다.";
                break;
            default:
                message = "정의되지 않은 기타 오류가 발생했습니다.";
                break;
        }

        return resultBuilder.status(0).error(errorCode, message).build();
    }
}
