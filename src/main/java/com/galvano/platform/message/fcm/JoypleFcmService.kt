/*
 * Bridges Firebase Cloud Messaging callbacks into the platform's push handling. A newly issued
 * token is reported through the ResultReceiver held by JoypleMessageService. Each incoming message
 * is flattened into a Bundle, wrapped as a JoyplePushMessage and passed to the
 * JoypleNotificationHandler singleton, which decides whether to post it.
 */
package com.galvano.platform.message.fcm

import android.os.Bundle
import android.os.ResultReceiver
import android.text.TextUtils

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.message.JoypleMessageService
import com.galvano.platform.message.internal.JoypleNotificationHandler
import com.galvano.platform.message.model.JoyplePushMessage

class JoypleFcmService : FirebaseMessagingService() {

    companion object {
        val TAG: String = JoypleUtil.GetClassTagName(JoypleFcmService::class.java)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        JoypleLogger.d(TAG, "new Issued Token - $token")
        sendTokenToReceiver(token)
    }

    /**
     * Result code 1 means the token was null or empty, and -1 carries the token under
     * registration_id; both bundles include service_tag. If no receiver is registered yet, the
     * token is only logged and never delivered.
     */
    private fun sendTokenToReceiver(fcmToken: String?) {
        val tag = TAG
        JoypleLogger.d("${tag}sendTokenToReceiver")

        val service = JoypleMessageService.GetInstance()
        val receiver = service.getReceiver() as ResultReceiver?

        if (receiver != null) {
            val bundle = Bundle()
            bundle.putString("service_tag", tag)

            if (TextUtils.isEmpty(fcmToken)) {
                receiver.send(1, bundle)
            } else {
                bundle.putString("registration_id", fcmToken)
                receiver.send(-1, bundle)
            }
        } else {
            JoypleLogger.d(tag, "JoyplePushService receiver is null")
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val bundle = Bundle()

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            bundle.putString("topic", remoteMessage.from)
            remoteMessage.data.forEach {
                bundle.putString(it.key, it.value)
            }
        } else if (remoteMessage.notification != null) {
            remoteMessage.notification?.let { remoteNotification ->
                bundle.putString(JoyplePushMessage.TITLE_TAG, remoteNotification.title)
                bundle.putString(JoyplePushMessage.MESSAGE_TAG, remoteNotification.body)
            }
        }

        val pushMessage = JoyplePushMessage(applicationContext, bundle)
        JoypleNotificationHandler.GetInstance().onReceive(applicationContext, pushMessage)
    }
}
