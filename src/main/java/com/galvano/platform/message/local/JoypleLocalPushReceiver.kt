/*
 * Handles the broadcast for a scheduled local notification. It first removes the stored event id
 * for this alarm, then wraps the intent extras in a JoyplePushMessage and passes it to the
 * notification handler singleton. Exceptions are caught and printed rather than propagated.
 */
package com.galvano.platform.message.local

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.message.internal.JoypleNotificationHandler
import com.galvano.platform.message.model.JoyplePushMessage

class JoypleLocalPushReceiver : BroadcastReceiver() {

    companion object {
        const val LOCAL_PUSH_EVENT_ID_TAG = "local_push_event_id"
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            // A missing extra yields -1, and that value is still passed to the removal call.
            val localPushEventId = intent.getIntExtra(LOCAL_PUSH_EVENT_ID_TAG, -1)
            JoypleSharedPreferenceManager.removeLocalPushEventID(context, localPushEventId)

            val message = JoyplePushMessage(context, intent.extras)
            JoypleNotificationHandler.GetInstance().onReceive(context, message)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
