/*
 * Exposes an identity provider's auth type, provider id and secret.
 */
package com.galvano.platform.account.idp;

import com.galvano.platform.common.core.AuthType;

public interface IIdpAuthInfo {
    AuthType getAuthType();
    String getAuthProviderId();
    String getAuthProviderSecret();
}
