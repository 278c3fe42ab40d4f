package com.galvano.platform.common.idp.google;

/**
 * Selects which Google sign-in path a helper call applies to.
 */
public enum EGoogeAuthType {
    /**
     * 일반적인 구글 Connect (Sign in)
     */
    GOOGLE,
    /**
     * 구글 플레이 게임즈 (Play Games Services)
     */
    PLAY_GAME
}
