package com.galvano.platform.account.core;

import com.galvano.platform.AuthType;

/**
 * Google Authentication 플랫폼 공통 기능<br>
 * {@link AuthProvider} 참고
 *
 */
public class AuthProviderGoogle implements AuthProvider {

	private String _serverClientId;

	/**
	 * @param server_client_id Google 고유 앱ID
	 */
	public AuthProviderGoogle(String server_client_id) {
		_serverClientId = server_client_id;
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.GOOGLE;
	}

	@Override
	public String getAuthProviderId() {
		// Returns the server client ID exactly as given; null or empty is never rejected.
		return _serverClientId;
	}
}
