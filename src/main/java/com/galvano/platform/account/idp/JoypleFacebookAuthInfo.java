/*
 * Facebook sign-in settings: the app id and client token given to the constructor are stored
 * unchanged and returned as the provider id and secret, with type FACEBOOK.
 */
package com.galvano.platform.account.idp;

import com.galvano.platform.common.core.AuthType;

public class JoypleFacebookAuthInfo implements IIdpAuthInfo {
    private String mFacebookAppId;
    private String mFacebookClientToken;

    public JoypleFacebookAuthInfo(String facebookAppId, String facebookClientToken) {
        this.mFacebookAppId = facebookAppId;
        this.mFacebookClientToken = facebookClientToken;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.FACEBOOK;
    }

    @Override
    public String getAuthProviderId() {
        return mFacebookAppId;
    }

    @Override
    public String getAuthProviderSecret() {
        return mFacebookClientToken;
    }
}
