package com.galvano.platform.common.idp;

import com.galvano.platform.common.core.AuthType;

public class JoypleFacebookAuthInfo implements IIdpAuthInfo {
    private String mFacebookAppId;

    public JoypleFacebookAuthInfo(String facebookAppId) {
        this.mFacebookAppId = facebookAppId;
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
        return "";
    }
}
