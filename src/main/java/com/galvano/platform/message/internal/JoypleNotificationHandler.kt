/*
 * Turns a received JoyplePushMessage into system notifications. onReceive applies its filters in
 * order: message availability, foreground suppression, then the message's own disable flag. It
 * then either posts at once or first loads a caption image and posts from the load callback.
 * sendNotification builds two notifications sharing one group key: the message itself under
 * pushMessage.notificationId and a group summary under the fixed id 0. The handler keeps no state
 * of its own, and its single instance is reached through GetInstance.
 */
package com.galvano.platform.message.internal

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.internal.image.ImageLoader
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.message.model.JoyplePushMessage

class JoypleNotificationHandler private constructor() {
    /**
     * The holder object is initialized on first access, so the instance is created lazily on the
     * first GetInstance call.
     */
    private object JoypleNotificationHandlerHolder {
        val INSTANCE = JoypleNotificationHandler()
    }

    companion object {
        private val TAG = JoypleUtil.GetClassTagName(JoypleNotificationHandler::class.java)

        fun GetInstance(): JoypleNotificationHandler {
            return JoypleNotificationHandlerHolder.INSTANCE
        }
    }

    fun onReceive(context: Context, pushMessage: JoyplePushMessage) {
        if (!pushMessage.isAvailable) {
            JoypleLogger.e("${TAG}Push Bundle is null")
            return
        }
        // While the game is in the foreground, messages not flagged to show there are dropped;
        // isShowForeground true skips this check.
        if (!pushMessage.isShowForeground && JoypleGameInfoManager.GetInstance().isForeground()) {
            JoypleLogger.d("${TAG}push Message is not show Forground")
            return
        }

        if (pushMessage.disableJoyplePush()) {
            return
        }

        if (TextUtils.isEmpty(pushMessage.getCaptionUrl())) {
            sendNotification(context, pushMessage, null)
        } else {
            // Posting happens inside the load callback, so onReceive returns before this
            // notification is shown.
            ImageLoader.getInstance(context).loadBitmap(pushMessage.getCaptionUrl()) { image ->
                JoypleLogger.d(TAG + "%s", "Completed load image")
                sendNotification(context, pushMessage, image)
            }
        }
    }

    private fun sendNotification(context: Context, pushMessage: JoyplePushMessage, captionImage: Bitmap?) {
        val gameNotificationChannelId = "GalvanoGameChannel"
        val gameNotificationChannelName = "GalvanoGameChannel"
        val gameNotificationGroup = "GalvanoGameGroup"
        val gameNotificationGroupChannelName = "GalvanoGameGroupChannel"
        val gameNotificationGroupChannelId = "GalvanoGameGroupChannel"

        val builder = NotificationCompat.Builder(context)
        val groupBuilder = NotificationCompat.Builder(context)
        var bitmapIcon: Bitmap? = null

        // With a caption image, the big-picture style is used and no large icon is set. Otherwise
        // the expanded text style shows the full content next to the large icon.
        if (captionImage != null) {
            val ns = NotificationCompat.BigPictureStyle()
            ns.setBigContentTitle(pushMessage.title)
            ns.setSummaryText(pushMessage.content)
            ns.bigPicture(captionImage)
            builder.setStyle(ns)
            groupBuilder.setStyle(ns)
        } else {
            // On API 26 and above the large icon may be an adaptive icon, which is not a bitmap
            // resource that BitmapFactory can decode. Its background and foreground layers are
            // drawn into a bitmap of the drawable's intrinsic size instead. Below API 26, or for
            // any other drawable, the resource is decoded directly.
            val outlineIcon = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.getDrawable(pushMessage.largeIconResId) else null
            var isLayerDrawable = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && outlineIcon is AdaptiveIconDrawable) {
                isLayerDrawable = true
                val adaptiveIcon = LayerDrawable(arrayOf(outlineIcon.background, outlineIcon.foreground))
                bitmapIcon = Bitmap.createBitmap(adaptiveIcon.intrinsicWidth, adaptiveIcon.intrinsicHeight, Bitmap.Config.ARGB_8888)
                val icon = Canvas(bitmapIcon)
                adaptiveIcon.setBounds(0, 0, icon.width, icon.height)
                adaptiveIcon.draw(icon)
            }
            if (!isLayerDrawable) {
                bitmapIcon = BitmapFactory.decodeResource(context.resources, pushMessage.largeIconResId)
            }

            val ns = NotificationCompat.BigTextStyle()
            ns.setBigContentTitle(pushMessage.title)
            ns.bigText(pushMessage.content)

            builder.setStyle(ns)
            builder.setLargeIcon(bitmapIcon)

            groupBuilder.setStyle(ns)
            groupBuilder.setLargeIcon(bitmapIcon)
        }

        // Nothing is posted when the message has no pending intent; the styles built above are
        // then discarded.
        val intent = pushMessage.appPendingIntent ?: return

        builder
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(pushMessage.smallIconResId)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setTicker(pushMessage.title)
                .setContentTitle(pushMessage.title)
                .setContentText(pushMessage.content)
                .setGroup(gameNotificationGroup)
        groupBuilder
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(pushMessage.smallIconResId)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setTicker(pushMessage.title)
                .setContentTitle(pushMessage.title)
                .setContentText(pushMessage.content)
                .setGroup(gameNotificationGroup)
                .setGroupSummary(true)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Both channels are created on every call with fixed ids: the individual message goes to a
        // high-importance channel and the summary to a low-importance one. Before API 26 the same
        // split is expressed through notification priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val gameNotificationChannel = NotificationChannel(
                    gameNotificationChannelId,
                    gameNotificationChannelName,
                    NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(gameNotificationChannel)
            builder.setChannelId(gameNotificationChannel.id)

            val gameNotificationGroupChannel = NotificationChannel(
                    gameNotificationGroupChannelId,
                    gameNotificationGroupChannelName,
                    NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(gameNotificationGroupChannel)
            groupBuilder.setChannelId(gameNotificationGroupChannel.id)
        } else {
            builder.priority = NotificationCompat.PRIORITY_HIGH
            groupBuilder.priority = NotificationCompat.PRIORITY_LOW
        }
        notificationManager.notify(pushMessage.notificationId, builder.build())
        // The summary always uses id 0, so each post replaces the single summary instead of adding
        // another.
        notificationManager.notify(0, groupBuilder.build())
    }
}
