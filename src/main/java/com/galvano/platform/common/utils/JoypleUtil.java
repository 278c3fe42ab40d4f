package com.galvano.platform.common.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.View;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.server.JoypleServer;

import java.text.NumberFormat;
import java.util.Currency;

public class JoypleUtil {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    // 비밀번호 길이 (서버의 INVALID_PWD_LENGTH 기준)
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 20;

    /**
     * 로그 태그. ex) "[JoypleCommonService] "
     */
    public static String GetClassTagName(Class<?> clazz) {
        return "[" + clazz.getSimpleName() + "] ";
    }

    /**
     * 소프트 홈키(네비게이션 바)를 숨긴 전체 화면으로 만든다.
     * @param decorView 화면의 DecorView
     * @param uiOption 원래의 SystemUiVisibility 값
     */
    public static void hideSoftHomeKey(View decorView, int uiOption) {
        if (decorView == null) {
            return;
        }

        decorView.setSystemUiVisibility(uiOption
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * UI 스레드에서 실행한다. 이미 UI 스레드이면 바로 실행한다.
     */
    public static void runUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    public static boolean isValidateEmailAddress(String email) {
        return !ObjectUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidatePassword(String password) {
        return password != null && password.length() >= PASSWORD_MIN_LENGTH && password.length() <= PASSWORD_MAX_LENGTH;
    }

    /**
     * 조이플 서버(서버 정보로 받은 도메인)의 주소인지 확인한다.
     */
    public static boolean isServiceDomain(String url) {
        String host = Uri.parse(url).getHost();
        if (ObjectUtils.isEmpty(host)) {
            return false;
        }

        JoypleServer server = JoypleServer.getInstance();
        String[] serverUrls = {server.getBranchUrl(), server.getAccountServerUrl(), server.getCommonServerUrl(),
                server.getBillServerUrl(), server.getContentServerUrl(), server.getPushServerUrl(),
                server.getIAAServerUrl(), server.getLogServerUrl()};
        for (String serverUrl : serverUrls) {
            if (!ObjectUtils.isEmpty(serverUrl) && host.equalsIgnoreCase(Uri.parse(serverUrl).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 통화의 소수 자릿수에 맞춰 가격을 표시한다. ex) 1,200 (KRW), 0.99 (USD)
     */
    public static String formatPrice(double price, String currencyCode) {
        NumberFormat format = NumberFormat.getNumberInstance();
        try {
            int digits = Currency.getInstance(currencyCode).getDefaultFractionDigits();
            format.setMinimumFractionDigits(Math.max(digits, 0));
            format.setMaximumFractionDigits(Math.max(digits, 0));
        } catch (IllegalArgumentException | NullPointerException e) {
            format.setMaximumFractionDigits(2);
        }
        return format.format(price);
    }

    /**
     * 로그인한 조이플 계정에 연결된 IDP 계정이 userId 인지 확인한다.
     */
    public static boolean isMatchingUserId(AuthType authType, String userId) {
        JoypleService service = Profile.getService(authType.getLoginType());
        if (service == null || ObjectUtils.isEmpty(userId)) {
            return false;
        }
        return userId.equals(service.getServiceId());
    }
}
