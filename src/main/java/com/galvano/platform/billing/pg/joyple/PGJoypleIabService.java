/*
 * Implements IIabService for Joyple's own billing server, which has no store SDK to connect to.
 * Start, consume and purchase queries therefore answer success at once. Item details come from the
 * billing server over HTTP GET, and a purchase runs in a web view. requestItemDetails answers an
 * empty list at once, sends a single SKU to the single-item endpoint and several SKUs to the full
 * item list, which it then filters. buyItem first obtains crypto info, encrypts the user key with
 * it, and starts JoypleWebViewActivity through JoypleProxyActivity; the activity's result bundle
 * decides success or failure. Server parameters are read from the JoypleGameInfoManager singleton
 * at call time.
 */
package com.galvano.platform.billing.pg.joyple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.ItemInfoJoyple;
import com.galvano.platform.billing.model.item.request.RequestItemPGJoyple;
import com.galvano.platform.billing.model.purchase.PurchaseJoyple;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.user.JoypleGameCharacter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Joyple 결제 Service 클래스
 *
 * Billing Lib의 Joyple 결제를 담당한다.
 */
public class PGJoypleIabService implements IIabService {

    /**
     * Tag passed to the server response handlers to label each request.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(PGJoypleIabService.class);

    /**
     * Path appended to the billing server URL for a single item's info.
     */
    private static final String INFO_URL = "/v1/pay/query/itemInfo";
    /**
     * Path appended to the billing server URL for the full item list.
     */
    private static final String INFO_LIST_URL = "/v1/pay/query/itemInfoList";
    /**
     * Path appended to the billing server URL to form the web view's payment page.
     */
    private static final String BUY_URL = "/pg/payment";


    public PGJoypleIabService() {
    }

    @Override
    public boolean isIabServiceInitialized() {
        // Always true, since startIabService has nothing to connect.
        return true;
    }

    @Override
    public void startIabService(IJoypleResultCallback<Void> callback) {
        // Succeeds immediately with no server call.
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void stopIabService() {
    }

    @Override
    public ARequestItem createRequestItem(String userKey, String itemType, String productId, int quantity, String itemName, String developerPayload) {
        // The quantity argument is not forwarded; a fixed 0 is passed in that position.
        return new RequestItemPGJoyple(userKey, itemType, productId, itemName, 0, developerPayload);
    }

    /**
     *
     * 아이템 리스트 정보를 조회하기 위해 서버에 요청한다.
     *
     * @param skuList - 아이템 리스트
     * @param callback - 응답 콜백 메소드
     */
    @Override
    public void requestItemDetails(boolean refresh, List<String> skuList, IJoypleResultCallback<List<AItemInfo>> callback) {
        // An empty SKU list answers an empty success with no request. A one-element list uses the
        // single-item endpoint, and anything larger falls through to the full-list request.
        if(skuList.isEmpty()) {
            callback.onResult(JoypleResult.GetSuccessResult(new ArrayList<>()));
            return;
        }else if(skuList.size() == 1) {
            requestItemDetail(skuList.get(0), callback);
            return;
        }

        // A failed list request is forwarded unchanged. Otherwise server items are kept when their
        // product id equals some requested SKU, and server order is preserved. The break keeps
        // each item once even if the SKU repeats: a server list A, B, C with skuList [C, A, A]
        // gives [A, C].
        requestItemDetailWithList(result -> {
            if(!result.isSuccess()) {
                callback.onResult(result);
                return;
            }

            List<AItemInfo> newList = new ArrayList<>();
            for(AItemInfo item : result.getContent()) {
                for(String sku : skuList) {
                    if(!sku.equals(item.getProductId())) {
                        continue;
                    }

                    newList.add(item);
                    break;
                }
            }
            callback.onResult(JoypleResult.GetSuccessResult(newList));
        });
    }

    /**
     *
     * 아이템 1개의 정보를 얻기 위해 서버에 요청(요청 리스트의 사이즈가 1일 경우)
     *
     * @param Productid - 아이템 아이디
     * @param callback - 응답 콜백 메소드
     */
    private void requestItemDetail(String Productid, final IJoypleResultCallback<List<AItemInfo>> callback) {
        // GET carrying client secret, market code, billing country code and the one product id.
        String url = JoypleServer.getInstance().getBillServerUrl() + INFO_URL;
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(url).method(HttpMethod.GET)
                .addParameter("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret())
                .addParameter("market_code", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
                .addParameter("country_code", JoypleGameInfoManager.GetInstance().getBillingCountryCode())
                .addParameter("product_id", Productid).build();
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG +"requestItemDetail", result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            List<AItemInfo> list = new ArrayList<>();
            // The "item_info" object becomes a one-element list. This path does no SKU filtering,
            // because the server was asked for that product alone.
            list.add(new ItemInfoJoyple(result.getContent().optJSONObject("item_info")));
            callback.onResult(JoypleResult.GetSuccessResult(list));
        }));
    }

    /**
     *
     * 서버에서 Billing 서버의 모든 아이템 리스트를 받아와 반환
     *
     * @param callback - 응답 콜백 메소드
     */
    private void requestItemDetailWithList(final IJoypleResultCallback<List<AItemInfo>> callback) {
        // Same parameters as the single-item request but without product_id, so the server returns
        // every item.
        String url = JoypleServer.getInstance().getBillServerUrl() + INFO_LIST_URL;
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(url).method(HttpMethod.GET)
                .addParameter("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret())
                .addParameter("market_code", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
                .addParameter("country_code", JoypleGameInfoManager.GetInstance().getBillingCountryCode()).build();
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestItemDetailWithList", result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            List<AItemInfo> list = new ArrayList<>();

            // A missing "item_info" array still yields success with an empty list.
            JSONArray infoArray = result.getContent().optJSONArray("item_info");
            if (infoArray != null) {
                for (int i = 0; i < infoArray.length(); ++i) {
                    AItemInfo item = new ItemInfoJoyple(infoArray.optJSONObject(i));
                    list.add(item);
                }
            }

            callback.onResult(JoypleResult.GetSuccessResult(list));
        }));
    }

    /**
     *
     * 구매 정보 조회는 지원하지 않고 성공 결과만 반환한다.
     *
     * @param callback - 응답 콜백 메소드
     */
    @Override
    public void requestPurchase(IJoypleResultCallback<IabInventory> callback) {
        // Answers success with null content, so callers must handle a null inventory.
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    @Override
    public void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback) {
        //No support.
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    /**
     *
     * 결제 웹뷰를 열어 구매를 진행한다.
     *
     * @param request - 결제 정보 클래스
     * @param callback - 응답 콜백 메소드
     */
    @Override
    public void buyItem(Activity activity, ARequestItem request, JSONObject params, IJoypleResultCallback<APurchase> callback) {

        // Crypto info must arrive before the web view is built, because it is the key material for
        // encrypting the user key; a failure here is forwarded and nothing launches.
        JoypleGameInfoManager.GetInstance().requestCrytInfo(result -> {
            if(!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            try {
                /**
                 * ProxyActivity에서 MarketWebViewActivity 실행
                 */
                Bundle bundleForMarket = new Bundle();
                // The web view opens the billing server's payment page and is marked as a web
                // market.
                bundleForMarket.putString("joyple_webview_url", JoypleServer.getInstance().getBillServerUrl() + BUY_URL);
                bundleForMarket.putBoolean("is_web_market", true);
                Bundle paramBundle = new Bundle();
                paramBundle.putString("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret());
                // Appending "" turns the market code into a string for the bundle.
                paramBundle.putString("market_code", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true) + "");
                paramBundle.putString("product_id", request.getProductId());
                paramBundle.putString("extra_data", request.toExtraJSONString());
                paramBundle.putString("lan", DeviceUtilsManager.getDeviceLanguage(activity));
                // Sends "0" on the live server and "1" otherwise.
                paramBundle.putString("is_sandbox", JoypleGameInfoManager.GetInstance().isLiveServer() ? "0" : "1");
                paramBundle.putString("country", JoypleGameInfoManager.GetInstance().getBillingCountryCode());
                // The user key travels encrypted with the crypto info content just obtained.
                String encUserKey = CryptoUtil.AesEncryptWithCryptoInfo(request.getUserKey(), result.getContent());
                paramBundle.putString("userkey", encUserKey);
                //캐릭터 정보
                JoypleGameCharacter character = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
                // Character id and name default to empty strings when there is no current
                // character or a field is null.
                String charID = "";
                String charName = "";
                if( character != null && character.getCharacterId() != null ) {
                    charID = character.getCharacterId();
                }
                if( character != null && character.getName() != null ) {
                    charName = character.getName();
                }

                paramBundle.putString("character_id", charID);
                paramBundle.putString("character_name", charName);

                // The parameter bundle is nested under the key "parmas", spelled exactly as here.
                bundleForMarket.putBundle("parmas", paramBundle);
                // The activity class is looked up by name at runtime; if it is absent, the
                // exception is caught below.
                Intent intent = new Intent(activity, Class.forName("com.galvano.platform.common.webview.JoypleWebViewActivity"));
                intent.putExtras(bundleForMarket);
                JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Any result code other than 1 is reported as a user cancel with code 1.
                        if(resultCode != 1) {
                            callback.onResult(JoypleResult.GetFailResult(1,"User canceled."));
                            return;
                        }
                        Bundle bundle;
                        // The extras' success flag chooses the outcome. On success, the returned
                        // payment key is stored on the request item before a PurchaseJoyple is
                        // built from it. On failure, the bundle's error code and error type are
                        // passed on.
                        if ((bundle = data.getExtras()) != null) {
                            boolean isSuccess = bundle.getBoolean("success");

                            if(isSuccess){
                                String payment_key = bundle.getString("payment_key");
                                request.setPaymentKey(payment_key);
                                APurchase newPurchase = new PurchaseJoyple(request);
                                callback.onResult(JoypleResult.GetSuccessResult(newPurchase));
                            }else{
                                int errorCode = bundle.getInt("error_code");
                                String errorType = bundle.getString("error_type");
                                callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
                            }
                        }
                    }

                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

                    }

                    @Override
                    public void onCreate(Activity activity, Bundle savedInstanceState) {

                    }
                });
            }catch(Exception e){
                e.printStackTrace();
                // Every exception in this block, whether from encryption, bundle building or the
                // class lookup, is reported as -610 with the same message.
                callback.onResult(JoypleResult.GetFailResult(-610, "Crypto Info error."));
            }
        });
    }

    /**
     *
     * 해당 메소드는 Consume 요청을 받아도 동작을 수행하지 않는다.
     *
     * @param purchase - 구매 정보 클래스
     * @param callback - 응답 콜백 메소드
     */
    @Override
    public void consume(APurchase purchase, IJoypleResultCallback<Void> callback) {
        // Succeeds immediately; nothing is sent to the server.
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void buyItemWithExternalPayment(String method, String extraParam, String param, IJoypleResultCallback<APurchase> callback) {
        // External payment always fails with -699.
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Always false; the purchase result arrives through the proxy activity listener in buyItem
        // instead.
        return false;
    }
}
