/*
 * Parses a user's member key, masked id and three long values from JSON. getJson rebuilds a JSON
 * object from just those parsed values. getRawData instead returns the exact object given to the
 * constructor, including any keys not mapped here. The keys read are camelCase, unlike the
 * snake_case keys the other models read.
 */
package com.galvano.platform.referral.model;

import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PaycoUserInfo
{
    private static final String TAG = JoypleUtil.GetClassTagName( PaycoUserInfo.class );
    
    private final String mMemberKey;
    private final String mMaskedMemberId;
    private final long mRestMileage;
    private final long mAvailableMileage;
    private final long mUpdatedDate;
    private final JSONObject mRawData;
    
    public PaycoUserInfo(JSONObject userInfo)
    {
        mRawData = userInfo;
        mMemberKey = userInfo.optString( "memberKey" );
        mMaskedMemberId = userInfo.optString( "maskedMemberId" );
        mRestMileage = userInfo.optLong( "restMileage" );
        mAvailableMileage = userInfo.optLong( "availableMileage" );
        // Kept as a raw long; nothing in this class turns it into a date.
        mUpdatedDate = userInfo.optLong( "updatedDate" );
    }

    public String getMemberKey()
    {
        return mMemberKey;
    }

    public String getMaskedMemberId()
    {
        return mMaskedMemberId;
    }

    public long getRestMileage()
    {
        return mRestMileage;
    }

    public long getAvailableMileage()
    {
        return mAvailableMileage;
    }

    public long getUpdatedDate()
    {
        return mUpdatedDate;
    }
    
    /**
     * Builds a new object from the parsed fields rather than returning the raw data, so absent
     * source keys come back filled in. From {"memberKey":"k1"} it gives memberKey k1,
     * maskedMemberId as an empty string and the three numbers as 0.
     */
    public JSONObject getJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put( "memberKey", mMemberKey );
            json.put( "maskedMemberId", mMaskedMemberId );
            json.put( "restMileage", mRestMileage );
            json.put( "availableMileage", mAvailableMileage );
            json.put( "updatedDate", mUpdatedDate );
        } catch( JSONException e ) { }
        
        return json;
        
    }

    public JSONObject getRawData()
    {
        return mRawData;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append( "JoypleReferralPaycoUserInfo {" ).append( "\n" );
        builder.append( "MemberKey = " ).append( mMemberKey ).append( "\n" );
        builder.append( "MaskedMemberId = " ).append( mMaskedMemberId ).append( "\n" );
        builder.append( "RestMileage = " ).append( mRestMileage ).append( "\n" );
        builder.append( "AvailableMileage = " ).append( mAvailableMileage ).append( "\n" );
        builder.append( "UpdatedDate = " ).append( mUpdatedDate ).append( "\n" );
        builder.append( "RawData = " ).append( mRawData ).append( "\n" );
        builder.append( "}" );
        return builder.toString();
    }


}
