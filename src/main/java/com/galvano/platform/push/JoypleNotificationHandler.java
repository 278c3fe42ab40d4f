/*
 * Turns an incoming push message into a system notification. onReceive drops messages with no
 * bundle, those marked not to show while the app is in the foreground, and those flagged to
 * disable push. It then either posts at once or first loads the caption image and posts from the
 * loader's callback. sendNotification builds a per-message notification and a group summary
 * sharing one style, registers channels on Android O and later, and posts both. The context stored
 * by onReceive is shared state that sendNotification reads.
 */
package com.galvano.platform.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.galvano.platform.common.internal.image.ImageLoader;
import com.galvano.platform.common.internal.image.ImageWorker;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

public class JoypleNotificationHandler {
    /**
     * Overwritten by every onReceive; a pending image callback posts with whichever context the
     * latest call stored.
     */
    Context _context;
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleNotificationHandler.class);

    /**
     * Holder idiom: the instance is created when getInstance first loads this nested class, and
     * JVM class initialisation makes that creation happen once.
     */
    private static final class JoypleNotificationHandlerHolder {
        public static final JoypleNotificationHandler instance = new JoypleNotificationHandler();
    }

    public static JoypleNotificationHandler getInstance() {
        return JoypleNotificationHandlerHolder.instance;
    }

    public void onReceive(Context context, final JoyplePushMessage joyplePushMessage) {
        _context = context;

        if (!joyplePushMessage.isAvailable()) {
            JoypleLogger.e(TAG + "Push Bundle is null");
            return;
        }

        // Only display type 2 makes isShowForground false, so a message is dropped only when that
        // flag meets an app in the foreground.
        if (!joyplePushMessage.isShowForground() && JoyplePushService.getInstance().IsForeground()) {
            JoypleLogger.d(TAG + "push Message is not show Forground");
            return;
        }

        if(joyplePushMessage.disableJoyplePush()) {
            return;
        }
   
	if (TextUtils.isEmpty(joyplePushMessage.getCaptionUrl()) ) {
            sendNotification(joyplePushMessage, null);
        } else {
            // Posting waits for the image; the notification appears only when onLoadingComplete
            // runs, carrying the loaded bitmap.
            ImageLoader.getInstance(_context).loadBitmap(joyplePushMessage.getCaptionUrl(), new ImageWorker.ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    JoypleLogger.d(TAG + "%s", "Completed load image");
                    sendNotification(joyplePushMessage, bitmap);
                }
            });
        }

    }

    private void sendNotification(JoyplePushMessage joyplePushMessage, Bitmap caption) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context);
        // Second builder makes the group summary that collects this game's notifications under one
        // entry.
        NotificationCompat.Builder groupBuilder = new NotificationCompat.Builder(_context);

        // BigPictureStyle is used only with a loaded caption on API 16 or later; otherwise the
        // text style with the large icon resource is used.
        if (caption != null && Build.VERSION.SDK_INT >= 16) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(joyplePushMessage.getTitle());
            bigPictureStyle.setSummaryText(joyplePushMessage.getContent());
            bigPictureStyle.bigPicture(caption);
            builder.setStyle(bigPictureStyle);
            groupBuilder.setStyle(bigPictureStyle);
        } else {
            Bitmap icon = BitmapFactory.decodeResource(_context.getResources(), joyplePushMessage.getLargeIconResId());
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(joyplePushMessage.getTitle());
            bigTextStyle.bigText(joyplePushMessage.getContent());

            builder.setStyle(bigTextStyle);
            builder.setLargeIcon(icon);
            groupBuilder.setStyle(bigTextStyle);
            groupBuilder.setLargeIcon(icon);
        }

        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(joyplePushMessage.getSmallIconResId());
        builder.setAutoCancel(true);
        builder.setContentIntent(joyplePushMessage.getAppPendingIntent());
        builder.setTicker(joyplePushMessage.getTitle());
        builder.setContentTitle(joyplePushMessage.getTitle());

        builder.setContentText(joyplePushMessage.getContent());
        // Same group key as the summary below, so the system nests this notification under it.
        builder.setGroup("GalvanoGameGroup");
        groupBuilder.setWhen(System.currentTimeMillis());
        groupBuilder.setSmallIcon(joyplePushMessage.getSmallIconResId());
        groupBuilder.setAutoCancel(true);
        groupBuilder.setContentIntent(joyplePushMessage.getAppPendingIntent());
        groupBuilder.setTicker(joyplePushMessage.getTitle());
        groupBuilder.setContentTitle(joyplePushMessage.getTitle());
        groupBuilder.setContentText(joyplePushMessage.getContent());
        groupBuilder.setGroup("GalvanoGameGroup");
        groupBuilder.setGroupSummary(true);
        NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

        // On O and later importance comes from the channel, on earlier versions from the builder
        // priority; either way the message is high and the summary low.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           NotificationChannel channel = new NotificationChannel("GalvanoGameChannel"
                  , "GalvanoGameChannel", NotificationManager.IMPORTANCE_HIGH);
           notificationManager.createNotificationChannel(channel);
           builder.setChannelId(channel.getId());

           NotificationChannel groupChannel = new NotificationChannel("GalvanoGameGroupChannel"
                  , "GalvanoGameGroupChannel", NotificationManager.IMPORTANCE_LOW);
           notificationManager.createNotificationChannel(groupChannel);
           groupBuilder.setChannelId(groupChannel.getId());
        } else {
           builder.setPriority(NotificationCompat.PRIORITY_HIGH);
           groupBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        }
	// Current time in milliseconds truncated to int, so each message gets a new id and stacks
	// beside earlier ones rather than replacing them.
	int notificatonID = joyplePushMessage.getNotificationId();
	
        notificationManager.notify(notificatonID, builder.build());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Fixed id 0 makes each new summary replace the previous one; the summary is posted
            // only on Android N and later.
            int groupId = 0;
            notificationManager.notify(groupId, groupBuilder.build());
        }
    }

}
