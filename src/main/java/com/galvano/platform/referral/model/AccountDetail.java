/*
 * Wraps one entry of an account-details array as a read-only record. The constructor reads each
 * known key once into a final field and keeps the source object so unmapped data stays reachable.
 * The getters only return those fields, and toString prints them one per line with the raw JSON
 * last, for logging. CreditHistory builds one of these for each array element it parses.
 */
package com.galvano.platform.referral.model;

import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

public class AccountDetail
{
    private static final String TAG = JoypleUtil.GetClassTagName( AccountDetail.class );
    
    private final String mPointType;
    private final String mLogType;
    private final String mDetailType;
    /**
     * Read with optInt, so a missing or non-numeric credit_amount becomes 0 instead of throwing.
     */
    private final int mCreditAmount;
    private final String mType;
    private final int mGameCode;
    private final String mUserkey;
    private final String mTimestamp;
    /**
     * This is the very object passed in, not a copy, so later changes to it show through
     * getmRawData and toString.
     */
    private final JSONObject mRawData;
    
    /**
     * Needs a non-null object. Missing string keys yield empty strings and missing numbers yield
     * 0, so {"userkey":"u1"} gives credit amount 0 and game code 0.
     */
    public AccountDetail( JSONObject exchangeDetails)
    {
        mPointType = exchangeDetails.optString( "point_type" );
        mLogType = exchangeDetails.optString( "log_type" );
        mDetailType = exchangeDetails.optString( "detail_type" );
        mCreditAmount = exchangeDetails.optInt( "credit_amount" );
        mType = exchangeDetails.optString( "type" );
        mGameCode = exchangeDetails.optInt( "game_code" );
        mUserkey = exchangeDetails.optString( "userkey" );
        mTimestamp = exchangeDetails.optString( "timestamp" );
        mRawData = exchangeDetails;
    }

    public String getPointType()
    {
        return mPointType;
    }

    public String getLogType()
    {
        return mLogType;
    }

    public String getDetailType()
    {
        return mDetailType;
    }

    public int getCreditAmount()
    {
        return mCreditAmount;
    }

    public String getType()
    {
        return mType;
    }

    public int getGameCode()
    {
        return mGameCode;
    }

    public String getUserkey()
    {
        return mUserkey;
    }

    public String getTimestamp()
    {
        return mTimestamp;
    }

    public JSONObject getmRawData()
    {
        return mRawData;
    }

    /**
     * The raw JSON at the end repeats every mapped field, so each value appears twice in the
     * output.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append( "JoypleReferralAccountDetail {" ).append( "\n" );
        builder.append( "PointType = " ).append( mPointType ).append( "\n" );
        builder.append( "LogType = " ).append( mLogType ).append( "\n" );
        builder.append( "DetailType = " ).append( mDetailType ).append( "\n" );
        builder.append( "CreditAmount = " ).append( mCreditAmount ).append( "\n" );
        builder.append( "Type = " ).append( mType ).append( "\n" );
        builder.append( "GameCode = " ).append( mGameCode ).append( "\n" );
        builder.append( "Userkey = " ).append( mUserkey ).append( "\n" );
        builder.append( "Timestamp = " ).append( mTimestamp ).append( "\n" );
        builder.append( "RawData = " ).append( mRawData ).append( "\n" );
        builder.append( "}" );
        return builder.toString();
    }
    
    
    
}
