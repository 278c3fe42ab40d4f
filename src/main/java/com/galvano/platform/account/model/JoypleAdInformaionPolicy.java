package com.galvano.platform.account.model;

import com.galvano.platform.account.model.common.JoypleObject;

/**
 * 프로필의 "ad_information_policy": 광고성 정보 수신 동의 내역 (동의 일자는 초 단위 timestamp)
 */
public class JoypleAdInformaionPolicy extends JoypleObject {
    public String getGameName() {
        return mJSONObject.optString("game_name");
    }

    public long getAgreeDate() {
        return mJSONObject.optLong("agree_date");
    }

    public String getWithdrawalPosition() {
        return mJSONObject.optString("withdrawal_position");
    }
}
