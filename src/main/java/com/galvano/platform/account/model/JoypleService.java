package com.galvano.platform.account.model;

import com.galvano.platform.account.model.common.JoypleObject;

/**
 * 프로필의 "services" 항목: 계정에 연동된(또는 연동 가능한) 로그인 서비스 하나.
 * service_code 는 AuthType 의 login type 값이다.
 */
public class JoypleService extends JoypleObject {
    public int getServiceCode() {
        return mJSONObject.optInt("service_code");
    }

    public int isConnected() {
        return mJSONObject.optInt("is_connected");
    }

    public String getServiceId() {
        return mJSONObject.optString("service_id");
    }

    public String getServiceType() {
        return mJSONObject.optString("service_type");
    }
}
