package com.galvano.platform.common.log.collection;

/**
 * 오류 로그에 덧붙이는 값 (error_extra 의 key, value)
 */
public class ExtraLogInfo {
    private final String mKey;
    private final Object mValue;

    public ExtraLogInfo(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public Object getValue() {
        return mValue;
    }
}
