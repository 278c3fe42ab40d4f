package com.galvano.platform.common.notice;

import org.json.JSONObject;

/**
 * 공지 목록 응답 ({"notices":[...]})
 */
public class JoypleNoticeInfos {
    private final JSONObject mRawData;

    public JoypleNoticeInfos(JSONObject rawData) {
        mRawData = rawData != null ? rawData : new JSONObject();
    }

    public JSONObject getRawDataWithJson() {
        return mRawData;
    }
}
