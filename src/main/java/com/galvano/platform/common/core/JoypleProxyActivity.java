package com.galvano.platform.common.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 투명한 중계 Activity.
 * 호출한 Activity 대신 다른 Activity 를 띄우거나 권한을 요청하고, 그 결과(onActivityResult, onRequestPermissionsResult)를
 * 리스너에 전달한 뒤 스스로 닫힌다. 게임의 Activity 를 수정하지 않고 결과를 받기 위해 쓴다.
 */
public class JoypleProxyActivity extends Activity {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleProxyActivity.class);

    private static final String EXTRA_TARGET_INTENT = "joyple_proxy_target_intent";
    private static final String EXTRA_LISTENER_ID = "joyple_proxy_listener_id";
    private static final int PROXY_REQUEST_CODE = 15100;

    private static final Map<Integer, JoypleActivityListener> sListeners = new ConcurrentHashMap<>();
    private static final AtomicInteger sNextListenerId = new AtomicInteger();

    public interface JoypleActivityListener {
        void onCreate(Activity activity, Bundle savedInstanceState);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * onActivityResult 만 받는 리스너.
     */
    public static abstract class JoypleActivityListenerOnActivityResult implements JoypleActivityListener {
        @Override
        public void onCreate(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }
    }

    /**
     * 중계 Activity 를 띄운다. 할 일은 listener.onCreate 에서 중계 Activity 로 한다.
     */
    public static void RunJoypleActivity(Activity activity, JoypleActivityListener listener) {
        RunJoypleActivity(activity, null, listener);
    }

    /**
     * 중계 Activity 를 띄우고, 그 위에 intent 를 startActivityForResult 로 띄운다.
     */
    public static void RunJoypleActivity(Activity activity, Intent intent, JoypleActivityListener listener) {
        int listenerId = sNextListenerId.incrementAndGet();
        sListeners.put(listenerId, listener);

        Intent proxyIntent = new Intent(activity, JoypleProxyActivity.class);
        proxyIntent.putExtra(EXTRA_LISTENER_ID, listenerId);
        if (intent != null) {
            proxyIntent.putExtra(EXTRA_TARGET_INTENT, intent);
        }
        activity.startActivity(proxyIntent);
    }

    private int mListenerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListenerId = getIntent().getIntExtra(EXTRA_LISTENER_ID, -1);
        JoypleActivityListener listener = sListeners.get(mListenerId);
        if (listener == null) {
            JoypleLogger.d(TAG + "listener not found : %d", mListenerId);
            finish();
            return;
        }

        // 다시 만들어진 경우에는 이미 시작한 일의 결과를 기다린다.
        if (savedInstanceState != null) {
            return;
        }

        listener.onCreate(this, savedInstanceState);

        Intent target = getIntent().getParcelableExtra(EXTRA_TARGET_INTENT);
        if (target != null) {
            try {
                startActivityForResult(target, PROXY_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                JoypleLogger.e(e, TAG + "No Activity found to handle Intent");
                onActivityResult(PROXY_REQUEST_CODE, RESULT_CANCELED, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        JoypleActivityListener listener = sListeners.remove(mListenerId);
        finish();
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        JoypleActivityListener listener = sListeners.remove(mListenerId);
        finish();
        if (listener != null) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
