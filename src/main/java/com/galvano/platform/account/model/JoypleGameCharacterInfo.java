package com.galvano.platform.account.model;

import com.galvano.platform.account.model.common.JoypleObject;

/**
 * 게임 캐릭터 정보 (캐릭터 갱신 요청과 같은 이름의 값들)
 */
public class JoypleGameCharacterInfo extends JoypleObject {
    public String getCharacterId() {
        return mJSONObject.optString("character_id");
    }

    public String getServerId() {
        return mJSONObject.optString("server_id");
    }

    public String getName() {
        return mJSONObject.optString("name");
    }

    public String getJob() {
        return mJSONObject.optString("job");
    }

    public int getLevel() {
        return mJSONObject.optInt("level");
    }

    public String getExtraInfo() {
        return mJSONObject.optString("extra_info");
    }
}
