/*
 * Google sign-in settings: the server client id passed in becomes the provider id, the secret is
 * always an empty string, and the type is GOOGLE.
 */
package com.galvano.platform.account.idp;

import com.galvano.platform.common.core.AuthType;

public class JoypleGoogleAuthInfo implements IIdpAuthInfo {
    private String mServerClientId;

    public JoypleGoogleAuthInfo(String serverClientId) {
        this.mServerClientId = serverClientId;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.GOOGLE;
    }

    @Override
    public String getAuthProviderId() {
        return mServerClientId;
    }

    @Override
    public String getAuthProviderSecret() {
        return "";
    }
}
