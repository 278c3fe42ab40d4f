package com.galvano.platform.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * 서버가 내려준 키로 AES(CBC, PKCS5) 암호화하여 Base64 로 돌려준다.
     */
    public static String AesEncryptWithCryptoInfo(String plainText, CryptoInfo cryptoInfo) throws Exception {
        if (cryptoInfo == null || !cryptoInfo.isValidCrypto()) {
            throw new IllegalArgumentException("CryptoInfo is not valid");
        }

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(cryptoInfo.getKey().getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(cryptoInfo.getIv().getBytes(StandardCharsets.UTF_8)));

        byte[] encrypted = cipher.doFinal((plainText == null ? "" : plainText).getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
