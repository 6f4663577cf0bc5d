/*
 * Receives FCM messages and builds a PushMessage from the "evvivel_json" data entry, or else from
 * the notification payload. It hands that message to EvviVelMsgHandler together with every data
 * entry copied into a Bundle. New tokens are passed on to a fresh EvviVel_FCM instance.
 */
package kr.co.sysavan.evvivel

import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import evvivel.PushMessage
import evvivel.EvviVelMsgHandler

class EvviVelServiceFCM : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val notification = remoteMessage.notification
        val pushData = remoteMessage.data["evvivel_json"]
        val pushMessage: PushMessage
        // The "evvivel_json" data wins over the notification payload; if it fails to parse, the
        // message is dropped with no fallback.
        if (!pushData.isNullOrBlank()) {
            pushMessage = PushMessage.fromJson(pushData) ?: return
        } else if (notification != null) {
            // The message id becomes the campaignId. When it is missing the id is empty, so the
            // click log is later skipped.
            val messageId: String = remoteMessage.messageId ?: ""
            pushMessage = PushMessage(
                imgUrl = notification.link?.toString() ?: "", title = notification.title ?: "",
                msg = notification.body ?: "", campaignId = messageId
            )

        } else {
            return
        }

        val bundle = Bundle()
        val data = remoteMessage.data
        // Every data entry is copied as a string, including evvivel_json itself.
        for (key in data.keys) {
            bundle.putString(key, data[key])
        }

        // runBlocking holds the messaging callback until showNotification completes on the IO
        // dispatcher. A new random int is passed for each message.
        runBlocking(Dispatchers.IO) {
            EvviVelMsgHandler.showNotification(pushMessage, Random().nextInt(), bundle)
        }
    }

    override fun onNewToken(token: String) {
        EvviVel_FCM.logger.debug("onNewToken()", null)
        EvviVel_FCM().updateToken(token)
    }
}
