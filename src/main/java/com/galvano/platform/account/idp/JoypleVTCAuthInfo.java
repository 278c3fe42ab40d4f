/*
 * VTC sign-in settings that hold a client id and client secret, set once in the constructor and
 * returned unchanged as the provider id and secret, with type VTC.
 */
package com.galvano.platform.account.idp;

import com.galvano.platform.common.core.AuthType;

public class JoypleVTCAuthInfo implements IIdpAuthInfo {
    private String mClientId;
    private String mClientSecret;

    public JoypleVTCAuthInfo(String clientId, String clientSecret) {
        this.mClientId = clientId;
        this.mClientSecret = clientSecret;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.VTC;
    }

    @Override
    public String getAuthProviderId() {
        return mClientId;
    }

    @Override
    public String getAuthProviderSecret() {
        return mClientSecret;
    }
}
