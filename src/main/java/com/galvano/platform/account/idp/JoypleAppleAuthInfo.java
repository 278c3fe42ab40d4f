/*
 * Fixed Apple sign-in settings that report type APPLE and return the literal "apple" as both the
 * provider id and the secret.
 */
package com.galvano.platform.account.idp;

import com.galvano.platform.common.core.AuthType;

public class JoypleAppleAuthInfo implements IIdpAuthInfo {
    public JoypleAppleAuthInfo() {
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.APPLE;
    }

    @Override
    public String getAuthProviderId() {
        return "apple";
    }

    @Override
    public String getAuthProviderSecret() {
        return "apple";
    }
}
