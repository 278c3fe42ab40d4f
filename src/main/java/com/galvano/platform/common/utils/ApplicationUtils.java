package com.galvano.platform.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.galvano.platform.common.log.JoypleLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApplicationUtils {
    private static final String TAG = JoypleUtil.GetClassTagName(ApplicationUtils.class);

    /**
     * 앱 서명 인증서의 SHA-1 키 해시 (Base64). 서명이 없으면 "".
     */
    public static String getKeyHash(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
                return "";
            }

            StringBuilder keyHash = new StringBuilder();
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                if (keyHash.length() > 0) {
                    keyHash.append(",");
                }
                keyHash.append(Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
            return keyHash.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            JoypleLogger.d(TAG + "getKeyHash : %s", e.getMessage());
            return "";
        }
    }

    /**
     * Google Play 서비스 라이브러리가 앱에 있는지
     */
    public static boolean existsGoogleLib() {
        return existsClass("com.google.android.gms.common.GoogleApiAvailability");
    }

    /**
     * Firebase Cloud Messaging 라이브러리가 앱에 있는지
     */
    public static boolean existsFCMLib() {
        return existsClass("com.google.firebase.messaging.FirebaseMessaging");
    }

    private static boolean existsClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            JoypleLogger.d(TAG + "not found : %s", className);
            return false;
        }
    }
}
