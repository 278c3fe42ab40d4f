package com.galvano.oceansandempires;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class PushWakeLock {
    private static PowerManager.WakeLock pushwakelock = null;

    static void acquireCpuWakeLock(Context context) {
        Log.e("PushWakeLock", "Acquiring cpu wake lock");
        if (pushwakelock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            pushwakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "example");
            pushwakelock.acquire();
        }
    }

    static void releaseCpuLock() {
        Log.e("PushWakeLock", "Releasing cpu wake lock");
        if(pushwakelock != null) {
            pushwakelock.release();
            pushwakelock = null;
        }
    }
}
