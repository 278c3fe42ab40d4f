/*
 * Maps a service error type name to a fixed numeric offset and adds that offset to a raw server
 * error code, so codes from different services land in separate ranges.
 */
package com.galvano.platform.common.internal.net;

public enum ServiceErrorType {
    HTTP("HTTP", 101000),
    DB("DB", 102000),
    JOYPLE("JOYPLE", 103000),
    REFERRAL("REFERRAL", 104000),
    SELF_AUTH("SELF_AUTH", 104910),
    PAYCO_TERMS("PAYCO_TERMS", 104920),
    PAYCO_EXCHANGE_CREDIT("PAYCO_EXCHANGE_CREDIT", 104930),
    NONE("NONE", 0);

    private final String mErrorType;
    private final int mAddErrorCode;

    ServiceErrorType(String type, int addCode) {
        mErrorType = type;
        mAddErrorCode = addCode;
    }

    public static ServiceErrorType getServerErrorType(String type) {
        // Matching is exact and case-sensitive; any unlisted name gives NONE, and a null name
        // throws NullPointerException.
        if (type.equals(HTTP.mErrorType)) {
            return HTTP;
        } else if (type.equals(DB.mErrorType)) {
            return DB;
        } else if (type.equals(JOYPLE.mErrorType)) {
            return JOYPLE;
        } else if (type.equals(REFERRAL.mErrorType)) {
            return REFERRAL;
        } else if (type.equals(SELF_AUTH.mErrorType)) {
            return SELF_AUTH;
        } else if (type.equals(PAYCO_TERMS.mErrorType)) {
            return PAYCO_TERMS;
        } else if (type.equals(PAYCO_EXCHANGE_CREDIT.mErrorType)) {
            return PAYCO_EXCHANGE_CREDIT;
        } else {
            return NONE;
        }
    }

    public int getErrorCode(int originCode) {
        // For example, SELF_AUTH with origin 12 returns 104910 + 12 = 104922, while NONE returns
        // the origin unchanged.
        return mAddErrorCode + originCode;
    }
}
