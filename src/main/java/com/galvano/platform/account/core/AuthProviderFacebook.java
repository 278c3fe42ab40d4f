package com.galvano.platform.account.core;

import com.galvano.platform.AuthType;

/**
 * Facebook Authentication 플랫폼 공통 기능<br>
 * {@link AuthProvider} 참고
 *
 */
public class AuthProviderFacebook implements AuthProvider {

	private String _facebookAppId;

	/**
	 * @param facebookAppId Facebook 고유 앱ID
	 */
	public AuthProviderFacebook(String facebookAppId) {
		_facebookAppId = facebookAppId;
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.FACEBOOK;
	}

	@Override
	public String getAuthProviderId() {
		// Returns the app ID exactly as given to the constructor; null or empty is never rejected.
		return _facebookAppId;
	}
}
