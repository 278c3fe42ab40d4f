package com.galvano.platform.account.core;

import com.galvano.platform.AuthType;

/**
 * 3rd Party authentication 사용 시 각 Authentication 플랫폼 별로 공통 기능 사용을 위한 Interface<br>
 * {@link AuthProviderFacebook}, {@link AuthProviderGoogle} 참고
 *
 */
public interface AuthProvider {
	/**
	 * @return 조이시티 플랫폼 {@link AuthType} 반환
	 */
	public AuthType getAuthType();

	/**
	 * @return Joyple SDK 의 {@link AuthType} 별 고유 값 반환
	 */
	public String getAuthProviderId();
}
