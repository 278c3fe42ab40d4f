/*
 * Broadcasts status events to registered callbacks. Adding, removing and notifying all take the
 * same lock, so each notification reaches the callbacks in registration order on the notifying
 * thread. A callback added twice is notified twice, and each remove deletes one occurrence.
 */
package com.galvano.platform.common;

import com.galvano.platform.common.log.JoypleLogger;

import java.util.ArrayList;
import java.util.List;

public class JoypleStatusManager {
    private List<IStatusCallback> mJoypleStatusCallback = new ArrayList<>();
    private final Object mAsyncInProgressLock = new Object();

    private JoypleStatusManager() { }

    private static final class JoypleStatusHolder {
        public static final JoypleStatusManager instance = new JoypleStatusManager();
    }

    public static JoypleStatusManager GetInstance() {
        return JoypleStatusHolder.instance;
    }

    public void addStatusCallback(IStatusCallback oStatusCallback) {
        synchronized (mAsyncInProgressLock) {
            mJoypleStatusCallback.add(oStatusCallback);
        }
    }
    public void removeStatusCallback(IStatusCallback oStatusCallback) {
        synchronized (mAsyncInProgressLock) {
            JoypleLogger.d("JoypleStatusManager remove");
            mJoypleStatusCallback.remove(oStatusCallback);
        }
    }

    /**
     * Each callback is invoked while the lock is held, so a slow callback delays other threads
     * that add, remove or notify.
     */
    public void notityStatus(Status status) {
        synchronized (mAsyncInProgressLock) {
            JoypleLogger.d("JoypleStatusManager + Test status cnt : " + mJoypleStatusCallback.size());
            for(IStatusCallback oStatusCallback : mJoypleStatusCallback) {
                oStatusCallback.notityStatus(status);
            }
        }
    }

    public interface IStatusCallback {
        void notityStatus(Status status);
    }

    /**
     * Each constant carries a string that getValue returns, separate from the constant's own name.
     */
    public enum Status {
        JOYPLE_POLICY_START("OnPolicyStart"),
        JOYPLE_POLICY_SHOW("OnPolicyShow"),
        JOYPLE_POLICY_END("OnPolicyEnd"),
        JOYPLE_AUTH_SHOW("OnAuthShow"),
        BILLING_EXTERNAL_PURCHASE("OnExternalPurchase"),
        BILLING_GOOGLE_PENDING_SUCCESS("OnGooglePendingSuccess");


        private String mValue;

        Status(String value) {
            this.mValue = value;
        }
        public String getValue() { return mValue; }
    }

}
