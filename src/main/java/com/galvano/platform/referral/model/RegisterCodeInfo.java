/*
 * Reads who owns a referral code from the referral_code_owner key of a JSON object and keeps the
 * object as raw data. toString prints both for logs.
 */
package com.galvano.platform.referral.model;

import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

public class RegisterCodeInfo
{
    private static final String TAG = JoypleUtil.GetClassTagName( RegisterCodeInfo.class );

    private final String mReferralCodeOwner;
    /**
     * Not final, unlike the owner field, though nothing in this class reassigns it after the
     * constructor.
     */
    private JSONObject mRawData;
    
    public RegisterCodeInfo( JSONObject codeInfo )
    {
        // A missing key gives an empty string, not null.
        mReferralCodeOwner = codeInfo.optString( "referral_code_owner" );
        mRawData = codeInfo;
    }
    
    public String getReferralCodeOwner()
    {
        return mReferralCodeOwner;
    }

    public JSONObject getRawData()
    {
        return mRawData;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append( "JoypleReferralValidateCodeInfo {" ).append( "\n" );
        builder.append( "ReferralCodeOwner = " ).append( mReferralCodeOwner ).append( "\n" );
        builder.append( "RawData = " ).append( mRawData ).append( "\n" );
        builder.append( "}" );
        return builder.toString();
    }
}
