package com.galvano.oceansandempires;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galvano.platform.common.internal.image.ImageWorker;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.common.internal.image.ImageLoader;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UnityGCMJobIntentService extends JobIntentService {

    private static final String TAG = "GCMJobIntentService";
    static final int JOB_ID = 1000;

    static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, UnityGCMJobIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        Bundle bundle = intent.getExtras();
        Set<String> keys = bundle.keySet();
        boolean checkForegraound = bundle.containsKey("badge");

        for (String key : keys) {
            Log.d(TAG, key + ": " + bundle.get(key));
        }

        String appName = "ONE";

        try {
            appName = Util.GetString(getApplicationContext(), "push_name");
        }
        catch(Exception ex) {}

        int notiID = 1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notiID = (int)(System.currentTimeMillis() / 1000);
        }
        final int notificationID = notiID;
        final String title = appName;
        final String message = bundle.getString("msg", "");
        final String captionUrl = bundle.getString("img");
        if (!ObjectUtils.isEmpty(captionUrl)) {
            final CountDownLatch latch = new CountDownLatch(1);
            ImageLoader.getInstance(this).loadBitmap(captionUrl, new ImageWorker.ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    try {
                        UnityGCMNotificationManager.sendNotification_BigPicture(UnityGCMJobIntentService.this, title, message, bitmap, notificationID, checkForegraound, "");
                    } finally {
                        latch.countDown();
                    }
                }
            });
            try {
                latch.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            UnityGCMNotificationManager.showNotification(this, appName, message, notificationID, checkForegraound);
        }
    }
}
