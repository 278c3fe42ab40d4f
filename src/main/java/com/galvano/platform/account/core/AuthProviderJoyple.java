package com.galvano.platform.account.core;

import com.galvano.platform.AuthType;

/**
 * Joyple Authentication 플랫폼 공통 기능<br>
 * {@link AuthProvider} 참고
 *
 */
public class AuthProviderJoyple implements AuthProvider {

	@Override
	public AuthType getAuthType() {
		return AuthType.JOYPLE;
	}

	@Override
	public String getAuthProviderId() {
		// Always an empty string here, never null, unlike the other providers.
		return "";
	}
}
