/*
 * The central entry point for push. initializeEvviVel must run before registerService or
 * setBadgeCount, because both read config.
 */
package kr.co.sysavan.evvivel

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.sscore.SSLogger
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * The push service: its configuration, the registration of this device's FCM token with the push
 * server, and the app icon's badge.
 */
object EvviVel {
    val logger = SSLogger.getLogger("EvviVel")
    /**
     * Reading it before initializeEvviVel throws UninitializedPropertyAccessException.
     */
    lateinit var config: EvviVelConfig

    @JvmStatic
    fun initializeEvviVel(config: EvviVelConfig) {
        this.config = config
    }

    /** Asks FCM for this device's token and registers it with the push server. */
    suspend fun registerService(context: Context) {
        // Suspends until the FCM task completes; a failed task gives null instead of an exception.
        val token = suspendCoroutine { continuation ->
            FirebaseMessaging.getInstance().token.addOnCompleteListener {
                continuation.resume(if (it.isSuccessful) it.result else null)
            }
        }
        if (token == null) {
            logger.warning("no FCM token")
            return
        }
        // Returns once the token is saved; the post to the server runs in the background.
        EvviVel_FCM().updateToken(token)
    }

    /** Shows the count on the app icon's badge (0 removes it) when the configuration enables badges. */
    @JvmStatic
    fun setBadgeCount(count: Int) {
        if (!config.badgeEnable) return
        // applyCount returns false when the launcher does not support badges; this is only logged.
        if (!ShortcutBadger.applyCount(ApplicationHolder.sharedApplication, count)) {
            logger.debug("the launcher shows no badge count")
        }
    }
}
