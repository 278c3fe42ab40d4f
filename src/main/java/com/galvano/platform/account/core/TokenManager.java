package com.galvano.platform.account.core;

/**
 * 현재 세션의 client secret, access token, refresh token 을 메모리에 보관한다.
 * 서버 요청의 Authorization 헤더는 이 값들로 만들어진다.
 */
public class TokenManager {
    private String mClientSecret = "";
    private String mAccessToken = "";
    private String mRefreshToken = "";

    private static final class TokenManagerHolder {
        static final TokenManager INSTANCE = new TokenManager();
    }

    public static TokenManager getInstance() {
        return TokenManagerHolder.INSTANCE;
    }

    private TokenManager() {
    }

    public synchronized void setClientSecret(String clientSecret) {
        mClientSecret = clientSecret == null ? "" : clientSecret;
    }

    public synchronized String getAccessToken() {
        return mAccessToken;
    }

    public synchronized void setAccessToken(String accessToken) {
        mAccessToken = accessToken == null ? "" : accessToken;
    }

    public synchronized String getRefreshToken() {
        return mRefreshToken;
    }

    public synchronized void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken == null ? "" : refreshToken;
    }

    /**
     * 세션이 만료되면 토큰을 지운다. (client secret 은 게임 설정이므로 유지)
     */
    public synchronized void expiresTokens() {
        mAccessToken = "";
        mRefreshToken = "";
    }
}
