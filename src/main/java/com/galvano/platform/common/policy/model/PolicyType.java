package com.galvano.platform.common.policy.model;

/**
 * Constant names must match the server's "type" strings exactly, since they are resolved with
 * valueOf.
 */
public enum PolicyType {

	NONE,			// None Type

	// @ 필수
	SERVICE_AD,		// 약관
	SERVICE,		// 약관
	PRIVACY,		// 개인정보 수집 및 이용 (필수)

	// @ 선택
	AD,				// 광고성 정보 수신
	NIGHT_PUSH,		// 야간 푸시 수신
	YOUTH_POLICY,	// 청소년보호정책
	PERSONAL_INFO_COLLECTION_AD // 광고성 개인정보 수집 및 사용 (선택)
}
