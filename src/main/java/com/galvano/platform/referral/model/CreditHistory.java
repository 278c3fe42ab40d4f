/*
 * Holds one page of credit-history results built from a response object. The constructor reads the
 * total and the two paging flags, and turns each element of the account_details array into an
 * AccountDetail. addAccountDetail merges further responses by appending to the same list. After
 * construction only the list changes; the total, the paging flags and the raw data keep the first
 * response's values.
 */
package com.galvano.platform.referral.model;

import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditHistory
{
    private static final String TAG = JoypleUtil.GetClassTagName( CreditHistory.class );
    
    private int mTotal;
    /**
     * Starts empty, so getAccountDetails never returns null, even when the response has no
     * account_details key.
     */
    private List<AccountDetail> mAccountDetails = new ArrayList<AccountDetail>();
    private boolean mbIsNext;
    private boolean mbIsPrev;
    private JSONObject mRawData;
    
    public CreditHistory( JSONObject response)
    {
        mTotal = response.optInt( "total" );
        // When the key is absent the loop is skipped and the list stays empty.
        if( response.has( "account_details" ) )
        {
            JSONArray accountList = response.optJSONArray( "account_details" );
            for( int i = 0; i < accountList.length(); i++ )
            {
                JSONObject accountDetails = accountList.optJSONObject( i );
                AccountDetail accountDetail = new AccountDetail( accountDetails );
                mAccountDetails.add( accountDetail );
            }
        }
        // optBoolean gives false for a missing flag, so a response without is_next reads as having
        // no next page.
        mbIsNext = response.optBoolean( "is_next" );
        mbIsPrev = response.optBoolean( "is_prev" );
        mRawData = response;
    }
    
    /**
     * Appends another response's account_details after the current entries, in array order. A
     * missing array fails the loop condition at once, so nothing is added. Three entries followed
     * by a call carrying two gives five.
     */
    public void addAccountDetail( JSONObject exchangeHistory )
    {
        JSONArray accountList = exchangeHistory.optJSONArray( "account_details" );
        for( int i = 0; accountList != null && i < accountList.length(); i++ )
        {
            JSONObject accountDetails = accountList.optJSONObject( i );
            AccountDetail accountDetail = new AccountDetail( accountDetails );
            mAccountDetails.add( accountDetail );
        }
    }

    /**
     * Returns the internal list itself, so entries added later also appear in a list a caller
     * already holds.
     */
    public List<AccountDetail> getAccountDetails()
    {
        return mAccountDetails;
    }

    public boolean isNext()
    {
        return mbIsNext;
    }

    public boolean isPrev()
    {
        return mbIsPrev;
    }

    public int getTotal()
    {
        return mTotal;
    }
    
    public JSONObject getRawData()
    {
        return mRawData;
    }
    
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append( "JoypleReferralCreditList {" ).append( "\n" );
        builder.append( "Total = " ).append( mTotal ).append( "\n" );
        builder.append( "AccountDetails = " ).append( mAccountDetails ).append( "\n" );
        builder.append( "IsNext = " ).append( mbIsNext ).append( "\n" );
        builder.append( "IsPrev = " ).append( mbIsPrev ).append( "\n" );
        builder.append( "RawData = " ).append( mRawData ).append( "\n" );
        builder.append( "}" );
        return builder.toString();
    }
}
