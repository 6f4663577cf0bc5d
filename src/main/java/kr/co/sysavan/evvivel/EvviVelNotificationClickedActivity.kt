/*
 * Handles a tap on a notification: the activity runs the shared process step on create and on each
 * new intent, then closes at once. process clears the badge count, skips intents already marked
 * handled, and parses the message JSON from the extras. It stores any linked popup prefix with a
 * one-day expiry and starts the click log on the application scope. sendClickLog posts a JSON body
 * to the plan's click_log endpoint and logs success or failure without rethrowing.
 */
package kr.co.sysavan.evvivel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.support.HttpUtil
import kotlinx.coroutines.launch
import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.sscore.PropertyStore
import kr.co.sysavan.sscore.SSUDID
import org.json.JSONObject
import evvivel.PushMessage
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import util.LocaleInfo
import util.await

class EvviVelNotificationClickedActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        process(intent)
        // The activity only relays the click, so it closes as soon as process returns.
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        process(intent)
        finish()
    }

    companion object {
        private suspend fun sendClickLog(pushMessage: PushMessage) {
            // planId forms part of the URL and campaignId goes in the body, so if either is blank
            // the click log is skipped silently.
            if (pushMessage.campaignId.isBlank() || pushMessage.planId.isBlank()) return
            try {
                // timezone is the raw offset from UTC in seconds, without daylight saving (UTC+9
                // gives 32400). clicked_ts is in Unix seconds.
                val param = mapOf(
                    "device_lang" to LocaleInfo.language(),
                    "msg_lang" to pushMessage.language,
                    "method" to pushMessage.method,
                    "country" to LocaleInfo.country(),
                    "timezone" to (TimeZone.getDefault().rawOffset / 1000),
                    "device_id" to SSUDID.getSSUDIDAsync(),
                    "bundle_or_pkg" to ApplicationHolder.sharedApplication.packageName,
                    "sdk_ver" to 2,
                    "recved_ts" to pushMessage.receivedTs,
                    "clicked_ts" to (System.currentTimeMillis() / 1000),
                    "campaign_id" to pushMessage.campaignId
                )
                val data = JSONObject(param)
                // toString(1) pretty-prints the JSON with one space of indent per level.
                val jsonBody = data.toString(1)
                val url = EvviVel.config.url + "/api/v3/plan/" + pushMessage.planId + "/click_log/"
                // The response is closed unread, so only a thrown exception is treated as failure.
                HttpUtil.postJson(ApplicationHolder.providers.httpClient, url, jsonBody).await().close()
                EvviVel.logger.debug("Sending click log is success.\n" + jsonBody, null)
            } catch (e: Throwable) {
                // Any Throwable is logged and swallowed, so a failed click log never escapes into
                // the coroutine on the application scope.
                EvviVel.logger.error("Sending click log is failed", e)
            }
        }

        fun process(intent: Intent?) {
            EvviVel.logger.verbose("EvviVelNotificationClickedActivity.process")
            // The badge is reset even when the intent is null or was already handled.
            EvviVel.setBadgeCount(0)
            // The "evvivel_handled" flag stops the same intent from being processed twice, for
            // example by onCreate and then onNewIntent.
            if (intent == null || intent.getBooleanExtra("evvivel_handled", false)) return
            val extras = intent.extras ?: return
            // The flag is set before parsing, so an extra that fails to parse is still not
            // retried.
            intent.putExtra("evvivel_handled", true)
            val pushMessage = PushMessage.fromJson(extras.getString("evvivel_json_bundle"))
            if (pushMessage != null) {
                val eventIdPrefix = pushMessage.linkedPopupEventIdPrefix
                if (eventIdPrefix.isNotBlank()) {
                    EvviVel.logger.debug("Set LinkedPopupEventIdPrefix = $eventIdPrefix", null)
                    PropertyStore.setAppProperty("evvivel.linked_popup_event_id_prefix", eventIdPrefix)
                    val now = System.currentTimeMillis()
                    // The expiry is now plus 86,400,000 ms, stored as epoch milliseconds in string
                    // form.
                    PropertyStore.setAppProperty("evvivel.linked_popup_event_id_prefix_expire_time", (now + TimeUnit.DAYS.toMillis(1L)).toString())
                }
                // The application scope lets the post outlive this activity, which finishes right
                // after process returns.
                ApplicationHolder.appScope.launch {
                    sendClickLog(pushMessage)
                }
            }
        }
    }
}
