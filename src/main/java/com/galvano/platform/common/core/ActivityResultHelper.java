package com.galvano.platform.common.core;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * requestCode 별로 등록한 리스너에 Activity 결과를 전달한다.
 * startActivityForResult 는 JoypleProxyActivity 를 거쳐 결과를 받으므로, 호출한 Activity 가 결과를 넘겨주지 않아도 된다.
 * Activity 가 직접 받은 결과는 handleOnActivityResult 로 넘긴다.
 */
public class ActivityResultHelper {

    public interface ActivityResultListener {
        void onActivityResult(int resultCode, Intent data);
    }

    private static final Map<Integer, ActivityResultListener> sListeners = new ConcurrentHashMap<>();

    public static void startActivityForResult(Activity activity, final int requestCode, Intent intent, ActivityResultListener listener) {
        sListeners.put(requestCode, listener);

        JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListenerOnActivityResult() {
            @Override
            public void onActivityResult(int proxyRequestCode, int resultCode, Intent data) {
                handleOnActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * @return requestCode 에 등록된 리스너가 있어 결과를 전달했으면 true
     */
    public static boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultListener listener = sListeners.remove(requestCode);
        if (listener == null) {
            return false;
        }

        listener.onActivityResult(resultCode, data);
        return true;
    }
}
