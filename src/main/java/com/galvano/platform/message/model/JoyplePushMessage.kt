/*
 * Wraps a push payload Bundle and exposes what is needed to build a notification: title, body,
 * image URL, foreground flag, launch intent and icons. Most properties are getters that re-read
 * the bundle on every access. A null bundle makes every text property return an empty string, and
 * isAvailable reports false.
 */
package com.galvano.platform.message.model

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.log.JoypleLogger

class JoyplePushMessage(context: Context, bundle: Bundle?) {

    private val mContext = context
    private val mBundle = bundle

    init {
        JoypleLogger.d("[JoyplePushMessage] ${mBundle?.toString()}")
    }

    /**
     * Icon names are read once, at construction, from shared preferences.
     */
    private val mSmallIcon: String = JoypleSharedPreferenceManager.getNotificationSmallIconName(mContext)
    private val mLargeIcon: String = JoypleSharedPreferenceManager.getNotificationLargeIconName(mContext)

    /**
     * Current time in milliseconds truncated to Int, so the value can be negative and changes
     * between reads; two reads within the same millisecond collide.
     */
    val notificationId: Int get() {
        return System.currentTimeMillis().toInt()
    }

    /**
     * Display type "2" or 2 means not shown in the foreground; a missing key or any other type
     * defaults to true.
     */
    val isShowForeground: Boolean get() {
        val displayType = mBundle?.get(DISPLAY_TYPE_TAG)
        return when (displayType) {
            is String -> displayType != "2"
            is Int -> displayType != 2
            else -> true
        }
    }

    /**
     * Only the String "true" disables the push; a Boolean true extra returns false.
     */
    fun disableJoyplePush(): Boolean {
        val disableJoyplePush = mBundle?.get(DISABLE_JOYPLE_PUSH_TAG)
        return when (disableJoyplePush) {
            is String -> disableJoyplePush == "true"
            else -> false
        }
    }

    val title get() = mBundle?.getString(TITLE_TAG, "") ?: ""

    /**
     * Prefers the "body" key and falls back to "msg" when body is missing or empty.
     */
    val content: String get() {

        var content = mBundle?.getString(MESSAGE_TAG, "")
        if (TextUtils.isEmpty(content)) {
            content = mBundle?.getString(MESSAGE_GCM_TAG, "")
        }
        return content ?: ""
    }

    fun getCaptionUrl() = mBundle?.getString(CAPTION_TAG, "") ?: ""

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse one PendingIntent slot.
     * Any exception from creation results in null.
     */
    val appPendingIntent: PendingIntent? get() {

        val launchIntent = mContext.packageManager.getLaunchIntentForPackage(mContext.packageName)
        launchIntent?.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        var pendingIntent: PendingIntent? = null

        try {
            pendingIntent = PendingIntent.getActivity(
                mContext,
                0,
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } catch (e: Exception) {
        }

        return pendingIntent
    }

    /**
     * Resolves the stored name as a drawable in the app package; an empty name or an unresolved id
     * (0) falls back to the application icon.
     */
    val smallIconResId: Int get() {

        return if (TextUtils.isEmpty(mSmallIcon)) {
            mContext.applicationInfo.icon
        } else {
            val resId = mContext.resources.getIdentifier(mSmallIcon, "drawable", mContext.packageName)
            when {
                resId > 0 -> resId
                else -> mContext.applicationInfo.icon
            }
        }
    }

    val largeIconResId: Int get() {

        return if (TextUtils.isEmpty(mLargeIcon)) {
            mContext.applicationInfo.icon
        } else {
            val resId = mContext.resources.getIdentifier(mLargeIcon, "drawable", mContext.packageName)
            when {
                resId > 0 -> resId
                else -> mContext.applicationInfo.icon
            }
        }
    }

    /**
     * False only when the message was built with a null bundle.
     */
    val isAvailable get() = mBundle != null

    companion object {
        val TITLE_TAG = "title"
        val MESSAGE_GCM_TAG = "msg"
        val MESSAGE_TAG = "body"
        val CAPTION_TAG = "img"
        val DISPLAY_TYPE_TAG = "display_type"
        val DISABLE_JOYPLE_PUSH_TAG = "disableJoyplePush"
    }
}
