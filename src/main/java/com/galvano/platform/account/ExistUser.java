package com.galvano.platform.account;

import org.json.JSONObject;

/**
 * 기기(JDID)로 찾은 기존 유저 계정 정보. 계정이 없으면(-100) 데이터가 없다.
 */
public class ExistUser {
    private final JSONObject mData;

    public ExistUser(JSONObject data) {
        mData = data;
    }

    /**
     * @return 서버가 돌려준 기존 계정 정보, 계정이 없으면 null
     */
    public JSONObject GetData() {
        return mData;
    }
}
