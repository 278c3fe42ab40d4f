/*
 * Reads one friend entry, a user key and an exchange flag, from JSON into final fields and keeps
 * the object itself as raw data. The getters return those fields, and toString prints them one per
 * line.
 */
package com.galvano.platform.referral.model;

import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

public class FriendsInfo
{
    private static final String TAG = JoypleUtil.GetClassTagName( FriendsInfo.class );
    
    private final String mUserKey;
    private final boolean mbExchange;
    private final JSONObject mRawData;
    
    public FriendsInfo( JSONObject ownerFriends )
    {
        mUserKey = ownerFriends.optString( "userkey" );
        // optBoolean yields false when is_exchange is absent, so a missing flag looks the same as
        // an explicit false.
        mbExchange = ownerFriends.optBoolean( "is_exchange" );
        mRawData = ownerFriends;
    }
    
    public String getUserKey()
    {
        return mUserKey;
    }

    public boolean isExchange()
    {
        return mbExchange;
    }

    public JSONObject getRawData()
    {
        return mRawData;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append( "JoypleReferralOwnerFriends {" ).append( "\n" );
        builder.append( "UserKey = " ).append( mUserKey ).append( "\n" );
        builder.append( "IsExchange = " ).append( mbExchange ).append( "\n" );
        builder.append( "RawData = " ).append( mRawData ).append( "\n" );
        builder.append( "}" );
        return builder.toString();
    }
}
