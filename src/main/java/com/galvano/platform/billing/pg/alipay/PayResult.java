/*
 * Holds one Alipay payV2 result map together with the request item and purchase callback it
 * belongs to, so the main-thread handler can route the outcome. Only resultStatus 9000 counts as
 * success.
 */
package com.galvano.platform.billing.pg.alipay;

import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.common.core.IJoypleResultCallback;

import java.util.Map;

public class PayResult
{
    private String mResult;
    private int mResultStatus;
    private String mMemo;
    private ARequestItem mRequestItem;
    private IJoypleResultCallback<APurchase> mPurchaseCallback;

    public PayResult(ARequestItem requestItem, Map<String, String> rawResult, IJoypleResultCallback<APurchase> callback)
    {
        // With a null map every field keeps its default: status 0 and a null callback. The handler
        // then takes the failure path and reports to no one.
        if (rawResult == null)
        {
            return;
        }

        mPurchaseCallback = callback;
        mRequestItem = requestItem;
        // Integer.valueOf throws NumberFormatException if resultStatus is missing or not numeric.
        mResultStatus = Integer.valueOf(rawResult.get("resultStatus"));
        mResult = rawResult.get("result");
        mMemo = rawResult.get("memo");
    }

    @Override
    public String toString()
    {
        return "resultStatus={" + mResultStatus + "};memo={" + mMemo + "};result={" + mResult + " }";
    }

    /**
     * Any status other than 9000 takes the failure path in the handler.
     */
    public boolean isSuccess()
    {
        return mResultStatus == 9000;
    }

    public int getResultStatus()
    {
        return mResultStatus;
    }

    public String getMemo()
    {
        return mMemo;
    }

    public String getResult()
    {
        return mResult;
    }

    public ARequestItem getRequestItem()
    {
        return mRequestItem;
    }

    public IJoypleResultCallback<APurchase> getPurchaseCallback()
    {
        return mPurchaseCallback;
    }

}
