/*
 * Parses one point-balance entry from JSON into a type and an integer balance, and keeps the
 * source object for fields it does not map. toString lists them for logging.
 */
package com.galvano.platform.referral.model;

import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

public class CreditInfo
{
    private static final String TAG = JoypleUtil.GetClassTagName( CreditInfo.class );
    
    private final String mType;
    private final int mBalanceAmount;
    private final JSONObject mRawData;
    
    public CreditInfo( JSONObject pointInfo)
    {
        // The type comes from point_type, not type. An absent key gives an empty string, and a
        // missing or non-numeric balance_amount gives 0.
        mType = pointInfo.optString( "point_type" );
        mBalanceAmount = pointInfo.optInt( "balance_amount" );
        mRawData = pointInfo;
    }
    
    public String getType()
    {
        return mType;
    }

    public int getBalanceAmount()
    {
        return mBalanceAmount;
    }

    public JSONObject getRawData()
    {
        return mRawData;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append( "JoypleReferralPointInfo {" ).append( "\n" );
        builder.append( "Type = " ).append( mType ).append( "\n" );
        builder.append( "BalanceAmount = " ).append( mBalanceAmount ).append( "\n" );
        builder.append( "RawData = " ).append( mRawData ).append( "\n" );
        builder.append( "}" );
        return builder.toString();
    }
    
}
