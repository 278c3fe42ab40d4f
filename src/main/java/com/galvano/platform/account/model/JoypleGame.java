package com.galvano.platform.account.model;

import com.galvano.platform.account.model.common.JoypleObject;

import java.util.List;

/**
 * 프로필의 "games" 항목: 계정이 플레이한 게임과 그 게임의 캐릭터들.
 */
public class JoypleGame extends JoypleObject {
    public int getGameCode() {
        return mJSONObject.optInt("game_code");
    }

    public List<JoypleGameCharacterInfo> getGameCharacterInfos() {
        return getList(mJSONObject, "game_characters", JoypleGameCharacterInfo.class);
    }
}
