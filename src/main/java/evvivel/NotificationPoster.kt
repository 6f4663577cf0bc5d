/*
 * Posts a built notification for a push message, making sure its channel exists first, and logs
 * the campaign id.
 */
package evvivel

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import kr.co.sysavan.evvivel.EvviVel
import kr.co.sysavan.ssgamelib.R

/**
 * Posts the notification in the default push channel, which it makes first if it is not there.
 */
internal fun Notification.notifyOnMainThread(notificationId: Int, context: Context, message: PushMessage) {
    val manager = NotificationManagerCompat.from(context)
    // Creating a channel that already exists only updates its name, so this can run before every
    // post; below API 26 it does nothing.
    manager.createNotificationChannel(
        NotificationChannelCompat.Builder(
            context.getString(R.string.evvivel_default_notification_channel_id),
            NotificationManagerCompat.IMPORTANCE_DEFAULT,
        ).setName(context.getString(R.string.evvivel_default_notification_channel_name)).build()
    )
    // Posting again with the same id replaces the earlier notification.
    manager.notify(notificationId, this)
    EvviVel.logger.debug("notified campaign(${message.campaignId}) as $notificationId")
}
