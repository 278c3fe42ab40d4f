package com.galvano.platform.account.core.china;

import org.json.JSONObject;

/**
 * 중국 실명 인증 조회 결과 (서버의 "result" 객체: is_authorized, is_test_server, allow_realname, exist_duplicate_id)
 */
public class JoypleChineseRealNameInfo {
    private final JSONObject mRawData;

    JoypleChineseRealNameInfo(JSONObject rawData) {
        mRawData = rawData == null ? new JSONObject() : rawData;
    }

    boolean isUserAuthorized() {
        return mRawData.optInt("is_authorized") == 1;
    }

    boolean isExistDuplicateID() {
        return mRawData.optInt("exist_duplicate_id") == 1;
    }

    public JSONObject getJsonRawData() {
        return mRawData;
    }
}
