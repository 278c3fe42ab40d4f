package com.galvano.platform.common.policy;

/**
 * Server "type" strings are turned into these constants by name, so renaming one breaks parsing.
 */
public enum PolicyType {
	SERVICE_AD,       //필수 :서비스 약관 - 광고성 정보 수신
	SERVICE,		//필수 :서비스 약관
	PRIVACY,        //필수 : 조이플 개인정보 수집 및 이용
	AD,             //선택 : 광고성 정보 수신
	NIGHT_PUSH      //선택 : 야간 혜택 푸시 수신
}
