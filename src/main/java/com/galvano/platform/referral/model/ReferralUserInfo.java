/*
 * Turns a user-check response into five values: a validity flag, the user key, a type string, an
 * exchange flag and a phone-verification flag. The source JSON is kept alongside them. All five
 * are read once in the constructor and only returned afterwards, and toString prints them for
 * logs.
 */
package com.galvano.platform.referral.model;

import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

public class ReferralUserInfo
{
    private static final String TAG = JoypleUtil.GetClassTagName( ReferralUserInfo.class );
    
    private final boolean mbValid;
    private final String mUserKey;
    private final String mType;
    private final boolean mbExchange;
    private final boolean mbCellPhoneVerified;
    private final JSONObject mRawData;
    
    /**
     * Every boolean comes from optBoolean, so a missing key reads as false. An empty object
     * therefore yields a user that is not valid, not exchanged and not verified, with empty
     * strings for key and type.
     */
    public ReferralUserInfo(JSONObject userInfo)
    {
        mbValid = userInfo.optBoolean( "is_valid" );
        mUserKey = userInfo.optString( "userkey" );
        mType = userInfo.optString( "type" );
        mbExchange = userInfo.optBoolean( "is_exchange" );
        // The key must be spelled exactly as here, with the capital P; any other spelling silently
        // reads as false.
        mbCellPhoneVerified = userInfo.optBoolean( "is_cellPhone_verified" );
        mRawData = userInfo;
    }
    
    public boolean isValid()
    {
        return mbValid;
    }

    public String getUserKey()
    {
        return mUserKey;
    }

    public String getType()
    {
        return mType;
    }

    /**
     * Returns the value read from is_exchange.
     */
    public boolean isExcahnge()
    {
        return mbExchange;
    }
    
    public boolean isCellPhoneVerified()
    {
        return mbCellPhoneVerified;
    }

    public JSONObject getRawData()
    {
        return mRawData;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append( "JoypleReferralValidateUserInfo {" ).append( "\n" );
        builder.append( "IsValid = " ).append( mbValid ).append( "\n" );
        builder.append( "IsExchange = " ).append( mbExchange ).append( "\n" );
        builder.append( "Type = " ).append( mType ).append( "\n" );
        builder.append( "IsUserKey = " ).append( mUserKey ).append( "\n" );
        builder.append( "IsCellPhoneVerified = " ).append( mbCellPhoneVerified ).append( "\n" );
        builder.append( "RawData = " ).append( mRawData ).append( "\n" );
        builder.append( "}" );
        return builder.toString();
    }
    
    
}
