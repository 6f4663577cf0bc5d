// Part of the test harness: Firebase Cloud Messaging's side. `deliver` hands a pushed message
// ("evvivel_json" data) to the app's messaging service, the one the manifest registers for
// com.google.firebase.MESSAGING_EVENT, on a background thread as FCM does, and prints the
// notifications it posted; `tapNotification` taps the newest notification: the top activity of
// its content intent is opened. From a script:
// `call game.Push.deliver {"title":"Hi","msg":"Hello","campaign_id":"c1"}`, `call game.Push.tapNotification`.
package game

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlin.concurrent.thread
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

object Push {
    private var messageCount = 0
    private var latest: Notification? = null

    /** The app's messaging service, as Android starts it for FCM. */
    @JvmStatic
    fun service(): FirebaseMessagingService {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val name = app.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
        @Suppress("UNCHECKED_CAST")
        val serviceClass = Class.forName(name) as Class<out Service>
        return Robolectric.buildService(serviceClass).create().get() as FirebaseMessagingService
    }

    @JvmStatic
    fun deliver(evvivelJson: String) {
        val shown = notifications()
        val bundle = Bundle().apply {
            putString("google.message_id", "m${++messageCount}")
            putString("evvivel_json", evvivelJson)
        }
        val service = service()
        var failure: Throwable? = null
        val worker = thread { runCatching { service.onMessageReceived(RemoteMessage(bundle)) }.onFailure { failure = it } }
        while (worker.isAlive) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        failure?.let { throw it }
        for (n in notifications().filter { posted -> shown.none { it === posted } }) {
            latest = n
            println("  notification: ${n.extras.getString(Notification.EXTRA_TITLE)}: ${n.extras.getCharSequence(Notification.EXTRA_TEXT)}")
        }
    }

    @JvmStatic
    fun tapNotification(): Activity {
        val intents = shadowOf(latest!!.contentIntent).savedIntents
        val top = intents.last()
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(top.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(activityClass, top).setup().get()
        println("  opened: ${activityClass.simpleName}${if (activity.isFinishing) " (finished)" else ""}")
        return activity
    }

    /** The notifications shown now. */
    fun notifications(): List<Notification> {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(manager).allNotifications
    }
}
