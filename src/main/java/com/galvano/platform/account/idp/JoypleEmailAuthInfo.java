/*
 * Email sign-in settings that report type EMAIL and return empty strings for both the provider id
 * and the secret.
 */
package com.galvano.platform.account.idp;

import com.galvano.platform.common.core.AuthType;

public class JoypleEmailAuthInfo implements IIdpAuthInfo {
    public JoypleEmailAuthInfo() {
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.EMAIL;
    }

    @Override
    public String getAuthProviderId() {
        return "";
    }

    @Override
    public String getAuthProviderSecret() {
        return "";
    }
}
