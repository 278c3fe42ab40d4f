package com.galvano.platform.account.model;

import org.json.JSONObject;

/**
 * PGS 계정에 할당된 Joyple 유저 하나 ("pgs_info" 배열의 항목)
 */
public class PGSUserInfo {
    private final JSONObject mRawData;

    public PGSUserInfo(JSONObject rawData) {
        mRawData = rawData == null ? new JSONObject() : rawData;
    }

    public String getUserKey() {
        return mRawData.optString("userkey");
    }

    /**
     * @return 이 유저가 수집된 로그인 타입 (login type 값)
     */
    public int getCollectedLoginType() {
        return mRawData.optInt("collected_login_type");
    }

    public JSONObject getRawData() {
        return mRawData;
    }
}
