package com.galvano.platform.account.model;

import com.galvano.platform.account.model.common.JoypleObject;

/**
 * 프로필의 "user_info"
 */
public class JoypleUser extends JoypleObject {
    public String getUserKey() {
        return mJSONObject.optString("userkey");
    }
}
