package com.galvano.platform.account.model;

import com.galvano.platform.account.model.common.JoypleObject;

import java.util.List;

/**
 * 프로필 응답 ({"status":1,"result":{"user_info", "services", "devices", "games", "ad_information_policy", ...}}).
 * {@link #getInnerJSONObject()} 는 "result" 객체(프로필 전체)이다.
 */
public class JoypleProfile extends JoypleObject {
    public JoypleUser getUserInfo() {
        return getObject(getInnerJSONObject(), "user_info", JoypleUser.class);
    }

    public List<JoypleService> getServices() {
        return getList(getInnerJSONObject(), "services", JoypleService.class);
    }

    public List<JoypleDevice> getDevices() {
        return getList(getInnerJSONObject(), "devices", JoypleDevice.class);
    }

    public List<JoypleGame> getGames() {
        return getList(getInnerJSONObject(), "games", JoypleGame.class);
    }

    public JoypleAdInformaionPolicy getAdInformaionPolicy() {
        return getObject(getInnerJSONObject(), "ad_information_policy", JoypleAdInformaionPolicy.class);
    }
}
