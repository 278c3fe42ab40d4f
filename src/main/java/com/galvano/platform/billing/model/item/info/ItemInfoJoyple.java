package com.galvano.platform.billing.model.item.info;

import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.Currency;

import org.json.JSONObject;

/**
 * 조이플 PG 상품 정보 (빌링 서버 /v1/pay/query/itemInfo 의 item_info)
 */
public class ItemInfoJoyple extends AItemInfo {

    private final JSONObject mItemInfo;

    public ItemInfoJoyple(JSONObject itemInfo) {
        mItemInfo = itemInfo != null ? itemInfo : new JSONObject();
    }

    @Override
    public String getProductId() {
        return mItemInfo.optString("product_id");
    }

    @Override
    public String getTitle() {
        return mItemInfo.optString("product_name");
    }

    @Override
    public double getPrice() {
        return mItemInfo.optDouble("product_price", 0);
    }

    @Override
    public String getCurrency() {
        return mItemInfo.optString("currency");
    }

    @Override
    public String getCurrencySymbol() {
        return Currency.getInstance(getCurrency()).getSymbol();
    }

    @Override
    public double getOriginalPrice() {
        return mItemInfo.optDouble("original_price", getPrice());
    }

    @Override
    public String getDisplayPrice() {
        return getCurrencySymbol() + JoypleUtil.formatPrice(getPrice(), getCurrency());
    }

    @Override
    public String getDescription() {
        return mItemInfo.optString("description");
    }

    @Override
    public String getIconUrl() {
        return mItemInfo.optString("icon_url");
    }

    @Override
    public String getItemType() {
        return "inapp";
    }

    @Override
    public double getRewardBonusPoints() {
        return mItemInfo.optDouble("reward_bonus_points", 0);
    }

    @Override
    public double getRewardPoints() {
        return mItemInfo.optDouble("reward_points", 0);
    }
}
