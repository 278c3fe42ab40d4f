/*
 * Process-wide registry of listeners that are told about platform events such as policy screens
 * and billing outcomes. Registration, removal and notification all synchronize on one lock, so
 * they run one at a time.
 */
package com.galvano.platform.common.internal;

import com.galvano.platform.common.log.JoypleLogger;

import java.util.ArrayList;
import java.util.List;

public class JoypleStatusManager {
    /**
     * Duplicates are allowed: a callback added twice is notified twice, and each remove drops one
     * occurrence.
     */
    private List<StatusCallback> mJoypleStatusCallback = new ArrayList<StatusCallback>();

    private static final class JoypleStatusHolder {
        public static final JoypleStatusManager instance = new JoypleStatusManager();
    }
    public static JoypleStatusManager getInstance() {
        return JoypleStatusHolder.instance;
    }

    public enum Status {
        JOYPLE_POLICY_START("OnPolicyStart"),
        JOYPLE_POLICY_SHOW("OnPolicyShow"),
        JOYPLE_POLICY_END("OnPolicyEnd"),
        JOYPLE_AUTH_SHOW("OnAuthShow"),
        BILLING_EXTERNAL_PURCHASE("OnExternalPurchase"),
        BILLING_GOOGLE_PENDING_SUCCESS("OnGooglePendingSuccess");

        private String mValue;

        Status(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    private final Object mAsyncInProgressLock = new Object();

    private JoypleStatusManager() {
    }

    public void addStatusCallback(StatusCallback joypleStatusCallback) {
        synchronized (mAsyncInProgressLock) {
            mJoypleStatusCallback.add(joypleStatusCallback);
        }
    }

    public void removeStatusCallback(StatusCallback joypleStatusCallback) {
        synchronized (mAsyncInProgressLock) {
            JoypleLogger.d("JoypleStatusManager " + "remove");

            mJoypleStatusCallback.remove(joypleStatusCallback);
        }
    }

    /**
     * Callbacks run on the caller's thread while the lock is held, so other threads wait to add or
     * remove until every callback returns. The lock is reentrant, so a callback must not add or
     * remove listeners here, because the list would change under the running loop.
     */
    public void notityStatus(Status status) {
        synchronized (mAsyncInProgressLock) {
            JoypleLogger.d("JoypleStatusManager + Test status cnt : " + mJoypleStatusCallback.size());
            for (StatusCallback joypleStutusCallback : mJoypleStatusCallback) {
                joypleStutusCallback.notityStatus(status);
            }
        }
    }

    public interface StatusCallback {
        void notityStatus(Status status);
    }
}
