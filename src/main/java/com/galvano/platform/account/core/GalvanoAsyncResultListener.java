package com.galvano.platform.account.core;

/**
 * One enum carries both the save outcome and the consent change, so handlers should cover every
 * constant.
 */
public interface GalvanoAsyncResultListener {
	/**
	 * 이 이벤트 리스너는 비동기작업 결과로 호출된다.
	 */
	public void onReceiveEvent(GalvanoAsyncResultEvent event);

	/**
	 * 광고아이디 저장 관련 이벤트<br>
	 * RESULT_SUCCEEE: 광고아이디 저장에 성공하였습니다.<br>
	 * RESULT_FAIL: 광고아이디 저장에 실패하였습니다.<br> 
	 * UPDATED_ADVERTISING_INFO_YES: 기기의 광고아이디를 수집하도록 동의하였음.
	 * UPDATED_ADVERTISING_INFO_NO: 기기의 광고아이디를 수집하지 않도록 동의하였음.
	 */
	public enum GalvanoAsyncResultEvent {
		RESULT_SUCCEEE,
		RESULT_FAIL,
		UPDATED_ADVERTISING_INFO_YES,
		UPDATED_ADVERTISING_INFO_NO
	}
}
