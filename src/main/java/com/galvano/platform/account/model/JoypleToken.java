package com.galvano.platform.account.model;

import com.galvano.platform.account.model.annotation.InnerObject;
import com.galvano.platform.account.model.common.JoypleObject;

/**
 * 로그인/토큰 재발급 응답의 토큰 ("result": {"access_token", "refresh_token"})
 */
@InnerObject
public class JoypleToken extends JoypleObject {
    public String getAccessToken() {
        return mJSONObject.optString("access_token");
    }

    public String getRefreshToken() {
        return mJSONObject.optString("refresh_token");
    }
}
