package com.galvano.platform.account.api;

import org.json.JSONObject;

/**
 * Joyple API 이벤트 발생 시 수신자
 */
public interface JoypleEventReceiver {

    /**
     * 성공 결과 발생 시 호출되는 수신자
     *
     * @param event JoypleEvent 결과
     * @param content 주요 결과 객체
     */
    public void onSuccessEvent(JoypleEvent event, JSONObject content);

    /**
     * 실패 결과 발생 시 호출되는 수신자
     *
     * @param event JoypleEvent 결과
     * @param errorCode 오류 코드
     * @param errorMessage 오류 텍스트
     */
    public void onFailedEvent(JoypleEvent event, int errorCode, String errorMessage);
}
