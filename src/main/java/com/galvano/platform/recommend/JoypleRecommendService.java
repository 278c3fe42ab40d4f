/*
 * Fetches recommended items from the bill server and sorts them into three per-type lists held by
 * one shared instance; it also posts view logs to the log server. RequestInfo first validates its
 * parameters and then issues a GET. It stores the purchasing-power block and, unless the scope is
 * exactly "user", rebuilds the three lists from the response's "items" array through setItemInfo.
 * GetItems hands out the live lists, so callers see them change on the next successful request or
 * on clear. A successful request also enables addBuyItemWithPaymentKey, and
 * JoypleRecommendItem.getQuantity reads those stored quantities back by payment key.
 */
package com.galvano.platform.recommend;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.recommend.model.JoypleRecommendItem;
import com.galvano.platform.recommend.model.JoypleRecommendRequestParam;
import com.galvano.platform.recommend.model.JoypleRecommendUserPurchasePower;
import com.galvano.platform.user.JoypleGameCharacter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoypleRecommendService {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleRecommendService.class);

    /**
     * These per-type lists are the same objects GetItems returns, not copies, so they are emptied
     * and refilled in place.
     */
    private final List<JoypleRecommendItem> mAlgorithm = new ArrayList<>();
    private final List<JoypleRecommendItem> mSimilarItem = new ArrayList<>();
    private final List<JoypleRecommendItem> mStatistic = new ArrayList<>();
    private final JoypleRecommendUserPurchasePower mUserPurchasePower = new JoypleRecommendUserPurchasePower();
    /**
     * Only quantities other than 1 are stored here; a key with no entry reads back as 1 in
     * JoypleRecommendItem.getQuantity.
     */
    private final Map<String, Integer> mPaymentKeyWithQuantity = new HashMap<>(); //Key Payment Key, Value Quantity
    /**
     * Set on the first successful RequestInfo and never reset, including by clear(); until it is
     * set, addBuyItemWithPaymentKey ignores every call.
     */
    private boolean mIsUseRecommend;

    /**
     * Uses the holder idiom: the instance is built when the holder class is first loaded, which
     * the JVM does once under its class-initialisation lock.
     */
    public static JoypleRecommendService GetInstance() {
        return JoypleRecommendImplHolder.INSTANCE;
    }

    private static final class JoypleRecommendImplHolder {
        static final JoypleRecommendService INSTANCE = new JoypleRecommendService();
    }

    /***
     * Recommend 를 사용하기 위해 서버로 추천 아이템 정보를 받아오는 API
     * @param requestParam
     * @param callback onResult
     *
     * Result JoypleResult<Void>
     * Error Code
     * -525 : Recommend Item ID가 비어있음
     * -527 : Recommend Scope가 비어있음
     * -526 : Game Character 정보가 비어있음
     */
    public void RequestInfo(final JoypleRecommendRequestParam requestParam, final IJoypleResultCallback<Void> callback) {
        // Validation runs before any network call; a failed check reaches the callback
        // synchronously with its code (-525, -526 or -527).
        JoypleResult<Void> checkParamError = requestParam.checkValue();
        if(!checkParamError.isSuccess()) {
            callback.onResult(checkParamError);
            return;
        }

        // The scope is the comma-joined, de-duplicated scope list, e.g. a list holding "item" and
        // "user" becomes "item,user" or "user,item" depending on HashSet order.
        final String scope = requestParam.getScope();

        final String url = JoypleServer.getInstance().getBillServerUrl() + "/recommend/" + JoypleGameInfoManager.GetInstance().getGameCode() + "/v2/item";
        // checkValue has just confirmed a current character with a non-empty id, so the character
        // getters below run on a non-null object.
        final JoypleGameCharacter joypleGameCharacter = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
        final JoypleHttpRequest request = new JoypleHttpRequest.Builder(url)
                .method(HttpMethod.GET)
                .addParameter("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret())
                .addParameter("market_code", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(false))
                .addParameter("mcc", DeviceUtilsManager.GetInstance().getMcc())
                .addParameter("userkey", Profile.getLoginUserKey())

                .addParameter("scope", scope)
                .addParameter("tag", requestParam.getTag())
                .addParameter("tag_sub", requestParam.getTagSub())
                .addParameter("similar_item", requestParam.getSimilarItemId())

                .addParameter("game_user_id", joypleGameCharacter.getCharacterId())
                .addParameter("user_game_level", joypleGameCharacter.getLevel())
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "recommendItem", serverResponse -> {
            // A failed response leaves the stored lists, the purchasing power and the recommend
            // flag unchanged.
            if(!serverResponse.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(serverResponse));
                return;
            }

            mIsUseRecommend = true;

            final JSONObject serverInfo = serverResponse.getContent();

            // Purchasing power is replaced only when the key is present; otherwise the previous
            // values stay.
            if(serverInfo.has("purchasing_power")) {
                final JSONObject recommendPurchasePower = serverInfo.optJSONObject("purchasing_power");
                mUserPurchasePower.setInfo(recommendPurchasePower);
            }

            // Only a scope of exactly "user" returns here without touching the item lists; a
            // combined scope such as "user,item" does not match, so the lists are rebuilt.
            if(scope.equals("user")) {
                callback.onResult(JoypleResult.GetSuccessResult());
                return;
            }

            // The lists are cleared only after a successful non-user response, so a missing or
            // empty "items" array leaves all three lists empty.
            mAlgorithm.clear();
            mSimilarItem.clear();
            mStatistic.clear();

            final JSONArray itemsPackageList = serverInfo.optJSONArray("items");
            if(itemsPackageList != null) {
                for (int i = 0; i < itemsPackageList.length(); i++) {
                    JSONObject json = itemsPackageList.optJSONObject(i);
                    final String type = json.optString("type");
                    // Entries without a type are skipped; any non-empty type other than RECOMMEND
                    // or STATISTIC is filed under ITEM.
                    if (type.isEmpty()) continue;

                    setItemInfo(json.optJSONArray("package_kinds"), json.optString("tracking_id")
                            , ItemType.valueOfServerName(type), json.optInt("method_type"));
                }
            }

            callback.onResult(JoypleResult.GetSuccessResult());
        }));
    }

    /**
     * Returns the live list for the type; the empty fallback list is reached only for a null
     * itemType.
     */
    public List<JoypleRecommendItem> GetItems(ItemType itemType) {
        if(itemType == ItemType.ALGORITHM) return mAlgorithm;
        else if(itemType == ItemType.STATISTIC) return mStatistic;
        else if(itemType == ItemType.ITEM) return mSimilarItem;
        return new ArrayList<>();
    }

    /**
     * Returns the shared object itself, which later RequestInfo or clear calls update in place.
     */
    public JoypleRecommendUserPurchasePower GetUserPurchasePower(){
        return mUserPurchasePower;
    }

    /***
     * 추천 아이템이 노출된 View Log를 쏘기 위한 API
     * @param logItems View에 노출된 Recommend Item List
     * @param callback onResult
     *
     * Result JoypleResult<Void>
     * Error Code
     * -611 : Json 에러 발생
     */
    public void ViewLog(final List<JoypleRecommendItem> logItems, final IJoypleResultCallback<Void> callback) {
        // The whole list is sent as one POST whose "logs" array holds one getLogJson record per
        // item; an empty list sends an empty array.
        try {
            final String url = LogType.VIEW.getUrl();
            JSONObject requestParam = new JSONObject();

            JSONArray logs = new JSONArray();
            for(JoypleRecommendItem recommendItem : logItems) {
                logs.put(recommendItem.getLogJson());
            }

            requestParam.put("logs", logs);
            final JoypleHttpRequest request = new JoypleHttpRequest.Builder(url)
                    .method(HttpMethod.POST)
                    .contentType(HttpContentType.JSON)
                    .parameters(requestParam)
                    .build();

            // Only success or failure is passed on, and the response body is dropped.
            JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "ViewLog", result -> {
                callback.onResult(result.isSuccess() ? JoypleResult.GetSuccessResult() : JoypleResult.GetFailResult(result));
            }));
        } catch (JSONException e) {
            // -611 is reported synchronously when building the JSON body fails, and no request is
            // sent.
            callback.onResult(JoypleResult.GetFailResult(-611, "json parser error!!"));
        }
    }

    /**
     * Empties the three lists and sets the raw purchasing power to null; setInfo(null) keeps the
     * last time and price fields. Neither the payment-key map nor the recommend flag is reset
     * here.
     */
    public void clear() {
        mAlgorithm.clear();
        mSimilarItem.clear();
        mStatistic.clear();
        mUserPurchasePower.setInfo(null);
    }

    /**
     * Records a purchase quantity for later buy logs. Calls made before any successful RequestInfo
     * are ignored, and so are quantities of exactly 1, since a missing key already reads back as
     * 1. A repeated key overwrites the earlier quantity.
     */
    public void addBuyItemWithPaymentKey(String paymentKey, int quantity) {
        if(!mIsUseRecommend) return;
        if(quantity == 1) return;

        mPaymentKeyWithQuantity.put(paymentKey, quantity);
    }

    /**
     * Returns null when the key was never stored.
     */
    public Integer getQuantityWithPaymentKey(String paymentKey) {
        return mPaymentKeyWithQuantity.get(paymentKey);
    }

    /**
     * Each package entry becomes one item that shares the group's tracking id and method type; a
     * null array adds nothing.
     */
    private void setItemInfo(final JSONArray packageInfoList, final String trackingId, final ItemType itemType, final int methodType) {
        if(packageInfoList == null) return;
        for(int i = 0; i < packageInfoList.length(); i++) {
            final JSONObject packageInfo = packageInfoList.optJSONObject(i);
            if(itemType == ItemType.ALGORITHM) {
                mAlgorithm.add(new JoypleRecommendItem(trackingId, itemType, methodType, packageInfo));
            }else if(itemType == ItemType.STATISTIC) {
                mStatistic.add(new JoypleRecommendItem(trackingId, itemType, methodType, packageInfo));
            }else if(itemType == ItemType.ITEM) {
                mSimilarItem.add(new JoypleRecommendItem(trackingId, itemType, methodType, packageInfo));
            }
        }
    }
}
