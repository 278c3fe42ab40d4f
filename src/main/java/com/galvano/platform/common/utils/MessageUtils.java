package com.galvano.platform.common.utils;

import android.app.Activity;
import android.widget.Toast;

import com.galvano.platform.common.database.LanguageDataAdapter;

public class MessageUtils {

    /**
     * 기본 오류 문구와 오류 코드를 토스트로 보여준다.
     */
    public static void showErrorToast(Activity activity, int errorCode) {
        showErrorToast(activity, LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error"), errorCode);
    }

    /**
     * 오류 문구와 오류 코드를 토스트로 보여준다. ex) "오류가 발생했습니다. (-101)"
     */
    public static void showErrorToast(Activity activity, String message, int errorCode) {
        toast(activity, message + " (" + errorCode + ")");
    }

    public static void toast(final Activity activity, final String message) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
