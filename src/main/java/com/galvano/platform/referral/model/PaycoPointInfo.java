/*
 * Captures a point-exchange result from JSON: a trade id and two long amounts read once in the
 * constructor, plus the source object. The fields are public as well as exposed through getters,
 * so callers can read them either way.
 */
package com.galvano.platform.referral.model;

import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

public class PaycoPointInfo
{
    private static final String TAG = JoypleUtil.GetClassTagName( PaycoPointInfo.class );
    
    public final String mTradeId;
    /**
     * Read via optLong, so the amount holds values beyond the int range, and a missing or
     * non-numeric value becomes 0.
     */
    public final long mCreditBalance;
    public final long mPaycoPoint;
    /**
     * Unlike the other fields this one is not final, so any code holding the instance can replace
     * the object that getRawData and toString report.
     */
    public JSONObject mRawData;
    
    public PaycoPointInfo( JSONObject pointInfo)
    {
        mTradeId = pointInfo.optString( "trade_id" );
        mCreditBalance = pointInfo.optLong( "credit_balance" );
        mPaycoPoint = pointInfo.optLong( "payco_point" );
        mRawData = pointInfo;
    }
    
    public String getTradeId()
    {
        return mTradeId;
    }

    public long getCreditBalance()
    {
        return mCreditBalance;
    }

    public long getPaycoPoint()
    {
        return mPaycoPoint;
    }

    public JSONObject getRawData()
    {
        return mRawData;
    }

    
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append( "JoypleReferralPaycoPointInfo {" ).append( "\n" );
        builder.append( "TradeId = " ).append( mTradeId ).append( "\n" );
        builder.append( "CreditBalance = " ).append( mCreditBalance ).append( "\n" );
        builder.append( "PaycoPoint = " ).append( mPaycoPoint ).append( "\n" );
        builder.append( "RawData = " ).append( mRawData ).append( "\n" );
        builder.append( "}" );
        return builder.toString();
    }
}
