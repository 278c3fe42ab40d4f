/*
 * Holds a referral code and its link, read from the referral_code and referral_url keys of a JSON
 * object, with the object kept as raw data. Each getter returns a field set once in the
 * constructor.
 */
package com.galvano.platform.referral.model;

import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

public class ReferralCode
{
    private static final String TAG = JoypleUtil.GetClassTagName( ReferralCode.class );
    
    private final String mCode;
    private final String mURL;
    private final JSONObject mRawData;
    
    public ReferralCode(JSONObject codeData)
    {
        // A missing key gives an empty string, not null, so callers test for an empty value rather
        // than null.
        mCode = codeData.optString( "referral_code" );
        mURL = codeData.optString( "referral_url" );
        mRawData = codeData;
    }
    
    public String getCode()
    {
        return mCode;
    }

    public String getURL()
    {
        return mURL;
    }

    public JSONObject getRawData()
    {
        return mRawData;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append( "JoypleReferralCode {" ).append( "\n" );
        builder.append( "Code = " ).append( mCode ).append( "\n" );
        builder.append( "URL = " ).append( mURL ).append( "\n" );
        builder.append( "RawData = " ).append( mRawData ).append( "\n" );
        builder.append( "}" );
        return builder.toString();
    }
    
}
