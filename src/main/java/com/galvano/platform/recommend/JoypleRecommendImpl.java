/*
 * Keeps an in-memory cache of recommended store items and of the user's spending level, filled
 * from the billing server's recommend endpoint, and posts view logs for items that were shown. The
 * public Request methods validate input and then share requestRecommendItem. Its response handler
 * overwrites the purchase-power object and, for item scopes, replaces the three item lists.
 * GetItems and GetUserPurchasePower read that cache afterwards. A current game character must be
 * set in JoypleGameInfoManager before any request, because its id and level are sent in the query;
 * clear() empties the whole cache.
 */
package com.galvano.platform.recommend;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.recommend.model.JoypleRecommendItem;
import com.galvano.platform.recommend.model.JoypleRecommendUserPurchasePower;
import com.galvano.platform.recommend.model.JoypleRequestItem;
import com.galvano.platform.user.JoypleGameCharacter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoypleRecommendImpl {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleRecommendImpl.class);

    // 알고리즘 기반 상품
    private final List<JoypleRecommendItem> mAlgorithm = new ArrayList<>();
    // 유사 상품
    private final List<JoypleRecommendItem> mSimilarItem = new ArrayList<>();
    // 통계 기반 상품
    private final List<JoypleRecommendItem> mStatistic = new ArrayList<>();
    // 유저 지출 수준
    private final JoypleRecommendUserPurchasePower mUserPurchasePower = new JoypleRecommendUserPurchasePower();

    /**
     * Holder-class idiom: the instance is built when JoypleRecommendImplHolder is first loaded,
     * which happens on the first call here.
     */
    public static JoypleRecommendImpl GetInstance() {
        return JoypleRecommendImplHolder.INSTANCE;
    }

    // 추전 상품(알고리즘, 통계, 유사), 지출수준 모두 요청
    public void RequestAllInfo(String similarItemId, final IJoypleResultCallback<Void> callback) {
        // ALL always needs a similar item id, so checkValue fails with -525 when it is null or
        // empty, and with -526 when no current character is set.
        JoypleRequestItem requestItem = new JoypleRequestItem(Joyple.Recommend.ItemType.ALL).setSimilarItemId(similarItemId);
        JoypleResult<Void> checkResult = requestItem.checkValue();
        if(!checkResult.isSuccess()) {
            callback.onResult(checkResult);
            return;
        }

        // The scope name of ALL goes out as one request, so one response fills all three lists and
        // may also update the purchase power.
        requestRecommendItem(requestItem.getItemType().getScopeName(), similarItemId, callback);
    }

    // 추천 상품 선별적으로 요청
    // 일부 항목만 요청합니다. 요청 할 항목은 JoypleRequestItem에 타입을 지정하여 사용
    public void RequestItems(JoypleRequestItem joypleItemType, final IJoypleResultCallback<Void> callback) {
        // This is the same validation as RequestAllInfo, but the similar item id is required only
        // for ALL and ITEM; ALGORITHM or STATISTIC may leave it null.
        JoypleResult<Void> checkResult = joypleItemType.checkValue();
        if(!checkResult.isSuccess()) {
            callback.onResult(checkResult);
            return;
        }

        requestRecommendItem(joypleItemType.getItemType().getScopeName(), joypleItemType.getSimilarItemId(), callback);
    }

    // 지출 수준 요청
    public void RequestUserPurchasePower(final IJoypleResultCallback<Void> callback) {
            // The character is checked here because there is no JoypleRequestItem to validate, and
            // requestRecommendItem reads the character's id and level.
            JoypleGameCharacter info = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
            if (info == null || info.getCharacterId().isEmpty()) {
                callback.onResult(JoypleResult.GetFailResult(-526, "Game Character info is Empty!!!"));
                return;
            }
            // The "user" scope makes the response handler return right after the purchase-power
            // update, so the cached item lists stay as they were.
            requestRecommendItem("user", "", callback);
    }

    // 추천 상품 정보 가져옴
    public List<JoypleRecommendItem> GetItems(Joyple.Recommend.ItemType itemType) {
        // ALL builds a new list on each call, in the order algorithm, statistic, similar; editing
        // that list does not touch the cache.
        if (itemType == Joyple.Recommend.ItemType.ALL) {
            List<JoypleRecommendItem> sum = new ArrayList<>();
            sum.addAll(mAlgorithm);
            sum.addAll(mStatistic);
            sum.addAll(mSimilarItem);
            return sum;
        }

        // Single types return the cached list itself, so a caller's edits change the cache, and
        // the next refill changes what the caller holds.
        if (itemType == Joyple.Recommend.ItemType.ALGORITHM) {
            return mAlgorithm;
        } else if (itemType == Joyple.Recommend.ItemType.STATISTIC) {
            return mStatistic;
        } else if (itemType == Joyple.Recommend.ItemType.ITEM) {
            return mSimilarItem;
        }

        // Any other type, including null, yields a fresh empty list rather than null.
        return new ArrayList<>();
    }

    // 지출 수준 정보 가져옴
    public JoypleRecommendUserPurchasePower GetUserPurchasePower() { return mUserPurchasePower; }

    // 노출 로그 요청
    public void ViewLog(String similarItemId, List<JoypleRecommendItem> itemList, final IJoypleResultCallback<Void> callback) {
        // Only a JSONException thrown while building the body is caught here; network and server
        // failures come back through the response handler.
        try {
            String nativeAuth = Joyple.Recommend.LogType.VIEW.getUrl();
            JSONObject jsonObject = new JSONObject();
            JSONArray logs = new JSONArray();
            // Each item builds its own log object from the similar item id passed in; an empty
            // itemList still posts {"logs": []}.
            for(JoypleRecommendItem item : itemList) {
                JSONObject object = item.getLogJson(similarItemId);
                logs.put(object);
            }

            jsonObject.put("logs", logs);

            AbstractRequest.Builder builder = new AbstractRequest.Builder(nativeAuth)
                    .method(HttpMethod.POST)
                    .contentType(HttpContentType.JSON)
                    .params(jsonObject);

            new JSONRequestRunner(builder)
                    .call(new JoypleServerResponseHandler(TAG + "ViewLog", new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            // Forwards only the status and error fields; the response JSON is
                            // dropped because callers receive Void.
                            callback.onResult(new JoypleResult.Builder<Void>()
                                    .status(result.getStatus())
                                    .error(result.getErrorCode(), result.getErrorMessage()).build());
                        }
                    }));

        } catch (JSONException e) {
            // -500 is the code this class uses when the log body could not be assembled.
            callback.onResult(JoypleResult.GetFailResult(-500, "json parser error!!"));
        }
    }

    /**
     * Resets every cached list and the purchase power; nothing is sent to the server.
     */
    public void clear() {
        mAlgorithm.clear();
        mSimilarItem.clear();
        mStatistic.clear();
        mUserPurchasePower.setInfo(null);
    }

    private void requestRecommendItem(final String scope, String similarItemId, final IJoypleResultCallback<Void> callback) {
        // The URL is the billing server base plus /recommend/<game code>/item; the same endpoint
        // serves item scopes and the user scope, told apart by the scope parameter.
        String nativeAuth = JoypleServer.getInstance().getBillServerUrl() + "/recommend/" +
                JoypleGameInfoManager.GetInstance().getGameCode() + "/item";

        // Callers make sure this character is non-null and has a non-empty id before calling,
        // since its id and level go into the query below.
        JoypleGameCharacter info = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();

        // similar_item is always sent, even as an empty string, which is what
        // RequestUserPurchasePower passes.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(nativeAuth)
                .method(HttpMethod.GET)
                .addParameters("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret())
                .addParameters("market_code", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(false))
                .addParameters("mcc", DeviceUtilsManager.GetInstance().getMcc())
                .addParameters("userkey", Profile.getLoginUserKey())
                .addParameters("scope", scope)
                .addParameters("similar_item", similarItemId)
                .addParameters("game_user_id", info.getCharacterId())
                .addParameters("user_game_level", info.getLevel());

        new JSONRequestRunner(builder)
                .call(new JoypleServerResponseHandler(TAG + "recommendItem", new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {
                        // On failure the cache is left untouched, and only the error code and
                        // message are forwarded.
                        if (!result.isSuccess()) {
                            callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                            return;
                        }

                        JSONObject json = result.getContent();
                        // Purchase power is updated whenever the key is present, whatever the
                        // scope, so an ALL request refreshes it too.
                        if (json.has("purchasing_power")) {
                            JSONObject purchasing_power = json.optJSONObject("purchasing_power");
                            mUserPurchasePower.setInfo(purchasing_power);
                        }

                        if (scope.equals("user")) {
                            callback.onResult(JoypleResult.GetSuccessResult());
                            return;
                        }

                        // 새로 조회시 기존 값은 지워준다.
                        mAlgorithm.clear();
                        // All three lists are emptied even when only one type was requested, so
                        // after a STATISTIC request GetItems(ALGORITHM) stays empty until a
                        // response brings algorithm entries.
                        mSimilarItem.clear();
                        mStatistic.clear();

                        // Each entry carries a type, a tracking id, a method type and a
                        // package_kinds array; entries with an empty type string are skipped.
                        JSONArray items = json.optJSONArray("items");
                        for (int index = 0; index < items.length(); index++) {
                            JSONObject itemInfo = items.optJSONObject(index);
                            String typeServerName = itemInfo.optString("type");
                            if (typeServerName.isEmpty()) {
                                continue;
                            }

                            // Maps the server's type name to the enum; setItemInfo stores only
                            // ALGORITHM, STATISTIC and ITEM and adds nothing for other types.
                            Joyple.Recommend.ItemType type = Joyple.Recommend.ItemType.valueOfServerName(typeServerName);
                            String trackingId = itemInfo.optString("tracking_id");
                            int methodType = itemInfo.optInt("method_type");
                            JSONArray itemPackages = itemInfo.optJSONArray("package_kinds");

                            // Example: one entry of the algorithm type with three packages adds
                            // three items to mAlgorithm, all sharing this tracking id and method
                            // type.
                            setItemInfo(itemPackages, trackingId, type, methodType);
                        }
                        callback.onResult(JoypleResult.GetSuccessResult());
                    }
                }));
    }

    /**
     * Creates one JoypleRecommendItem per package and appends it to the list for its type. The
     * lists are not cleared here, so several entries of the same type in one response add up in
     * one list.
     */
    private void setItemInfo(JSONArray itemPackages, String trackingId, Joyple.Recommend.ItemType type, int methodType) {
        for (int index = 0; index < itemPackages.length(); index++) {
            JSONObject packageInfo = itemPackages.optJSONObject(index);
            if(type == Joyple.Recommend.ItemType.ALGORITHM) {
                mAlgorithm.add(new JoypleRecommendItem(trackingId, type, methodType, packageInfo));
            } else if(type == Joyple.Recommend.ItemType.STATISTIC) {
                mStatistic.add(new JoypleRecommendItem(trackingId, type, methodType, packageInfo));
            } else if(type == Joyple.Recommend.ItemType.ITEM) {
                mSimilarItem.add(new JoypleRecommendItem(trackingId, type, methodType, packageInfo));
            }
        }
    }

    private static final class JoypleRecommendImplHolder {
        static final JoypleRecommendImpl INSTANCE = new JoypleRecommendImpl();
    }
}
