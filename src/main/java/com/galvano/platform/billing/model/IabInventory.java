package com.galvano.platform.billing.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 스토어에서 조회한 구매 내역 (소비되지 않은 구매, 외부 결제 구매)
 */
public class IabInventory {

    private final List<APurchase> mPurchases = new ArrayList<>();
    private final List<ExternalPurchase> mExternalPurchases = new ArrayList<>();

    public void addPurchase(APurchase purchase) {
        mPurchases.add(purchase);
    }

    public List<APurchase> getPurchases() {
        return mPurchases;
    }

    public void addExternalPurchase(ExternalPurchase externalPurchase) {
        mExternalPurchases.add(externalPurchase);
    }

    public List<ExternalPurchase> getExternalPurchases() {
        return mExternalPurchases;
    }
}
