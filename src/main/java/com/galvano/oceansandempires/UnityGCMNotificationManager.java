/*
 * Builds and posts Android status-bar notifications for the game from incoming push data, in three
 * layouts: a plain text one, an expanded big-text one and a big-picture one. Each public show
 * method first checks isAppForeground so that background messages are dropped while the game is on
 * screen. On Android O and later it then creates the shared high-importance channel, builds the
 * notification and posts it. The plain and big-text paths post under the tag GROUP_KEY_INGAME and
 * then call sendStackNotificationIfNeeded, which reads the active notifications back and posts one
 * inbox-style group summary once two or more are in the group. TextToHTML escapes message text
 * before it is embedded in the HTML passed to Html.fromHtml.
 */
package com.galvano.oceansandempires;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import androidx.core.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class UnityGCMNotificationManager {
    /**
     * Notification id of the group summary. sendStackNotificationIfNeeded posts the summary under
     * -1000 and skips this id when counting group members, so the summary never counts itself.
     */
    public static final int TYPE_STACK = -1000;
    private static final int REQUEST_CODE_UNITY_ACTIVITY = 0x03E9;
    /**
     * Used both as the group key and as the notify tag. A notification is identified by tag plus
     * id, so posting again with the same id and this tag replaces the earlier one instead of
     * adding a second.
     */
    static final String GROUP_KEY_INGAME = "group_key_ingame";

    private static final String TAG = UnityGCMNotificationManager.class.getSimpleName();

    public static void showNotification(Context context, String title, String message, int notificationViewID, boolean isBackgroundMessage)
    {
        // Shown when the message is not a background one, or when it is but the game is not in the
        // foreground; a background message arriving while the game is on screen is dropped.
        if (!isBackgroundMessage || !isAppForeground(context))
        {
            Log.d("unity", "Call showNotification");

            // getIdentifier returns 0 when no drawable named push_icon_small exists in the
            // package.
            int SmallPushIconID = context.getResources().getIdentifier("push_icon_small", "drawable", context.getPackageName());

            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Brings the existing game task forward rather than stacking a new copy of the launch
            // activity on top of it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 0 is also used by the group summary. Both launch intents differ only in
            // extras and flags, so with FLAG_UPDATE_CURRENT whichever is posted later overwrites
            // the extras of the shared PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder build;

            // Android O and later require a channel. Creating it again with the same id does not
            // duplicate it, and the importance the user has set for it is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("channel id", "channel name", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(notificationChannel);

                build = new NotificationCompat.Builder(context.getApplicationContext(), notificationChannel.getId());
            } else
                build = new NotificationCompat.Builder(context.getApplicationContext());

            build.setSmallIcon(SmallPushIconID);
            build.setContentIntent(contentIntent);
            // The ticker is the title and the message with their HTML markup stripped, joined by a
            // newline.
            build.setTicker(Html.fromHtml(title).toString() + "\n" + Html.fromHtml(message).toString());
            build.setContentText(Html.fromHtml(message));
            build.setContentTitle(Html.fromHtml(title));
            build.setWhen(System.currentTimeMillis());
            build.setAutoCancel(true);
            build.setGroup(GROUP_KEY_INGAME);
            build.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            manager.notify(GROUP_KEY_INGAME, notificationViewID, build.build());

            // This builder sets no big-text style, so the summary built next counts this
            // notification but finds no android.bigText line for it.
            sendStackNotificationIfNeeded(context, title, message, "");
        }
    }

    /**
     * Posts an expandable text notification whose message may carry a summary after the ∥
     * separator; tapping it opens the launch activity with jsonString in the pushJson extra.
     */
    public static void sendNotification_BigText(Context context, String title, String message, int msgId, boolean isBackgroundMessage, String jsonString)
    {
        if (!isBackgroundMessage || !isAppForeground(context)) //check for current foreground status
        {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.putExtra("pushJson", jsonString);

            // Using msgId as the request code gives each message its own PendingIntent, so a later
            // message with a different id does not overwrite this one's pushJson extra.
            PendingIntent contentIntent = PendingIntent.getActivity(context, msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            int SmallPushIconID = context.getResources().getIdentifier("push_icon_small", "drawable", context.getPackageName());
            int BigPushIconID = context.getResources().getIdentifier("push_icon_big", "drawable", context.getPackageName());

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder mBuilder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channel id", "channel name", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);

                mBuilder = new NotificationCompat.Builder(context, channel.getId());
            } else {
                mBuilder = new NotificationCompat.Builder(context);
            }

            mBuilder.setSmallIcon(SmallPushIconID)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), BigPushIconID))
                    .setTicker(title)
                    .setAutoCancel(true);

            NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
            textStyle.setBigContentTitle(Html.fromHtml("<font color='#6B2E03'>" + title + "</font>"));

            String newSummaryText = "";
            String newText = "";
            // Example: "Fleet ready∥Tap to collect" gives the body "Fleet ready" and the summary
            // "Tap to collect"; without ∥ the whole message is the body. Both parts go through
            // TextToHTML so their <, > and & survive the Html.fromHtml calls below as literal
            // characters.
            int index = message.indexOf("∥");
            if ( index <= -1 )
            {
                newText = TextToHTML(message);
            }
            else
            {
                // Limit -1 keeps trailing empty parts, so index 1 always exists once ∥ was found;
                // text after a second ∥ is ignored.
                String[] newMessage = message.split("∥", -1);
                newText = TextToHTML(newMessage[0]);
                newSummaryText = TextToHTML(newMessage[1]);
            }

            Log.d("unity", "original Text = "+message);
            Log.d("unity", "Push Text = "+newText);
            Log.d("unity", "Summary Text = "+newSummaryText);

            textStyle.bigText(Html.fromHtml("<font color='#4C654C'>"+newText+"</font>"));

            // An empty summary, as from "Fleet ready∥", falls back to the title.
            if ( !newSummaryText.isEmpty() )
            {
                textStyle.setSummaryText(newSummaryText);
            }
            else
            {
                textStyle.setSummaryText(title);
            }

            int color = 0xE17609;
            mBuilder.setStyle(textStyle);
            mBuilder.setColor(color);
            mBuilder.setContentTitle(Html.fromHtml("<font color='#6B2E03'>" + title + "</font>"));
            mBuilder.setContentText(Html.fromHtml("<font color='#4C654C'>"+ newText + "</font>"));

            mBuilder.setContentIntent(contentIntent);

            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

            mBuilder.setGroup(GROUP_KEY_INGAME);

            // Posted under the same tag and group as showNotification, so both kinds count toward
            // the summary.
            manager.notify(GROUP_KEY_INGAME, msgId, mBuilder.build());
            if(mBuilder != null)
            {
                Log.d("unity", "Inflate NotificationManager! ID = " + String.valueOf(msgId));
            }

            sendStackNotificationIfNeeded(context, title, message, jsonString);
        }
    }

    /**
     * Posts a notification whose expanded view shows bitmap. Unlike the other two it has no tag
     * and no group, and it never calls sendStackNotificationIfNeeded, whose group filter would not
     * count it anyway.
     */
    public static void sendNotification_BigPicture(Context context, String title, String message, Bitmap bitmap, int notificationKey, boolean isBackgroundMessage, String jsonString) {
        if ( !isBackgroundMessage || !isAppForeground(context) ) {
            int SmallPushIconID = context.getResources().getIdentifier("push_icon_small", "drawable", context.getPackageName());
            int BigPushIconID = context.getResources().getIdentifier("push_icon_big", "drawable", context.getPackageName());

            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.putExtra("pushJson", jsonString);

            // notificationKey serves as both the request code and the notification id.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationKey, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder mBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channel id", "channel name", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);

                mBuilder = new NotificationCompat.Builder(context.getApplicationContext(), channel.getId());
            } else {
                mBuilder = new NotificationCompat.Builder(context.getApplicationContext());
            }

            mBuilder.setSmallIcon(SmallPushIconID).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), BigPushIconID)).setTicker(title)
                    .setContentTitle(title).setContentText(message).setAutoCancel(true);

            // Replaces the push_icon_big large icon set just above with the supplied bitmap.
            mBuilder.setLargeIcon(bitmap);

            NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
            pictureStyle.setBigContentTitle(Html.fromHtml("<font color='#6B2E03'>" + title + "</font>"));
            // Only the text before the first ∥ is kept; with no ∥ the whole message is used.
            String newText = message.split("∥", -1)[0];
            newText = TextToHTML(newText);
            pictureStyle.setSummaryText(Html.fromHtml("<font color='#4C654C'>" + newText + "</font>"));

            pictureStyle.bigPicture(bitmap);
            mBuilder.setStyle(pictureStyle);

            int color = 0xE17609;
            mBuilder.setColor(color);

            mBuilder.setContentIntent(contentIntent);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            // These override the plain title and text set on the builder above with the coloured
            // HTML versions.
            mBuilder.setContentTitle(Html.fromHtml("<font color='#6B2E03'>" + title + "</font>"));
            mBuilder.setContentText(Html.fromHtml("<font color='#4C654C'>"+ newText + "</font>"));

            manager.notify(notificationKey, mBuilder.build());
        }
    }
    /**
     * getActiveNotifications needs API 23, so on older versions no summary is posted.
     */
    private static void sendStackNotificationIfNeeded(Context context, String title, String message, String jsonString) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<StatusBarNotification> notifications = new ArrayList<StatusBarNotification>();
            // Collects this app's active notifications in the in-game group, leaving out the
            // summary itself by its id TYPE_STACK.
            for ( final StatusBarNotification sbn : manager.getActiveNotifications() )
            {
                // only include notifications in the ingame group which are not the summary notification
                if (GROUP_KEY_INGAME.equals( sbn.getNotification().getGroup()) && sbn.getId() != TYPE_STACK) {
                    notifications.add(sbn);
                }
            }

            // create summary group notification
            if(notifications.size() > 1){

                // Reached only with two or more group members; a single notification stands alone
                // without a summary.
                NotificationCompat.Builder summaryBuilder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("channel id", "channel name", NotificationManager.IMPORTANCE_HIGH);
                    manager.createNotificationChannel(notificationChannel);

                    summaryBuilder = new NotificationCompat.Builder(context.getApplicationContext(), notificationChannel.getId());
                } else {
                    summaryBuilder = new NotificationCompat.Builder(context.getApplicationContext());
                }
                // Example: three in-game notifications give the text "3 new messages". The title
                // is that of the message whose post triggered this call.
                summaryBuilder
                        .setContentText(String.format("%d new messages", notifications.size()))
                        .setContentTitle(title);

                NotificationCompat.InboxStyle inboxStyle =
                        new NotificationCompat.InboxStyle();

                // Moves events into the expanded layout
                for (final StatusBarNotification sbn_temp : notifications) {
                    Bundle extras = sbn_temp.getNotification().extras;
                    // Only notifications built with a big-text style carry android.bigText, so
                    // members from showNotification add to the count but contribute no line.
                    Object bigText = extras.get("android.bigText");
                    String notificationText = bigText != null ? bigText.toString() : null;

                    if (notificationText != null) {
                        inboxStyle.addLine(notificationText);
                    }
                }

                // Moves the expanded layout object into the notification object.
                inboxStyle.setSummaryText(String.format("%d new messages", notifications.size()));
                summaryBuilder.setStyle(inboxStyle);

                // Set this notification to a group notification.
                summaryBuilder.setGroup(GROUP_KEY_INGAME).setGroupSummary(true);

                int color = 0x1189B0;
                summaryBuilder.setColor(color);
                int SmallPushIconID = context.getResources().getIdentifier("push_icon_small", "drawable", context.getPackageName());
                summaryBuilder.setSmallIcon(SmallPushIconID);

                summaryBuilder
                .setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH);

                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                intent.putExtra("pushJson", jsonString);

                // Shares request code 0 with showNotification, so the extras of whichever was
                // posted last apply to both.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                summaryBuilder.setContentIntent(contentIntent);

                Notification noti_s = summaryBuilder.build();
                // Setting defaults after build replaces the builder's value with DEFAULT_ALL:
                // sound, vibration and lights.
                noti_s.defaults = Notification.DEFAULT_ALL;
                // -1000 equals TYPE_STACK, which the filter above relies on; with the fixed tag
                // and id each new summary replaces the previous one.
                manager.notify(GROUP_KEY_INGAME , -1000, noti_s);
            }
        }
    }

    public static void clearAllNotifications()
    {
        // Cancels every notification this app posted, the summary included.
        // UnityPlayer.currentActivity supplies the context, so a running Unity activity is
        // required.
        NotificationManager manager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    private int getNotificationIcon(Context context) {
        boolean whiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // On Lollipop and later returns the push_icon_small drawable id, before that the launcher
        // icon.
        return whiteIcon ? context.getResources().getIdentifier("push_icon_small", "drawable", context.getPackageName()): R.drawable.ic_launcher;
    }

    /**
     * Returns the resource decoded at half its width and height, or null when it cannot be
     * decoded. Example: 201 by 100 pixels gives 100 by 50, since the cast truncates.
     */
    public static Bitmap resize(Context context, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            // scale down to half size
            double width = bitmap.getWidth() * 0.5;
            double height = bitmap.getHeight() * 0.5;
            return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
        }

        return null;
    }

    /**
     * True when some process at foreground importance lists this app's package in pkgList. Any
     * other importance, such as IMPORTANCE_VISIBLE, counts as not foreground.
     */
    public static Boolean isAppForeground(Context paramContext) {
        ActivityManager am = (ActivityManager)paramContext.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(paramContext.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Escapes <, > and & one character at a time, so "a<b & c" becomes "a&lt;b &amp; c"; quotes
     * are left as they are. A null srcString makes length() throw; the exception is printed and
     * the result is null.
     */
    public static String TextToHTML(String srcString) {
        String rtnStr = null;
        try
        {
            StringBuffer strTxt = new StringBuffer("");
            char chrBuff;
            int len = srcString.length();
            for(int i=0; i<len; i++) {
                chrBuff = srcString.charAt(i);
                switch(chrBuff) {
                    case '<' :
                        strTxt.append("&lt;");
                        break;
                    case '>' :
                        strTxt.append("&gt;");
                        break;
                    case '&' :
                        strTxt.append("&amp;");
                        break;

                    default:
                        strTxt.append(chrBuff);
                }
            }
            rtnStr = strTxt.toString();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return rtnStr;
    }
}
