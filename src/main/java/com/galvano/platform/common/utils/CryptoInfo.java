package com.galvano.platform.common.utils;

/**
 * 서버가 내려준 암호화 키 정보 (key/info 또는 서버 정보의 sdk 의 t, k, i).
 * t: 키의 만료 시각 (unix 초, 0 이면 만료 없음), k: AES 키, i: AES IV
 */
public class CryptoInfo {
    private final int mExpireTime;
    private final String mKey;
    private final String mIv;

    public CryptoInfo(int expireTime, String key, String iv) {
        mExpireTime = expireTime;
        mKey = key;
        mIv = iv;
    }

    public String getKey() {
        return mKey;
    }

    public String getIv() {
        return mIv;
    }

    public boolean isValidCrypto() {
        if (ObjectUtils.isEmpty(mKey) || ObjectUtils.isEmpty(mIv)) {
            return false;
        }
        return mExpireTime == 0 || System.currentTimeMillis() / 1000 < mExpireTime;
    }
}
