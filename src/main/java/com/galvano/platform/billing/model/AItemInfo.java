package com.galvano.platform.billing.model;

/**
 * 스토어 또는 PG 에서 조회한 상품 정보
 */
public abstract class AItemInfo {

    public abstract String getProductId();

    public abstract String getTitle();

    public abstract double getPrice();

    public abstract String getCurrency();

    public abstract String getCurrencySymbol();

    public abstract double getOriginalPrice();

    public abstract String getDisplayPrice();

    public abstract String getDescription();

    public abstract String getIconUrl();

    public abstract String getItemType();

    public abstract double getRewardBonusPoints();

    public abstract double getRewardPoints();
}
