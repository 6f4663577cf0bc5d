/*
 * Builds and posts push notifications for incoming messages, gating each campaign by a stored
 * on/off switch, the last campaign seen and a show-count limit shared across processes.
 * showNotification runs the gates first, then builds the notification and a two-activity click
 * stack, and only then loads an optional image. checkUnderMaxShowCountCondition reads and rewrites
 * a shared JSON history list. createBitmapFromUri fetches the image on the IO dispatcher. Posting
 * is switched to the main dispatcher at the end.
 */
package evvivel

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.sscore.PropertyStore
import kr.co.sysavan.sscore.SSInterProcessDataProvider
import kr.co.sysavan.ssgamelib.R
import kr.co.sysavan.evvivel.EvviVel
import kr.co.sysavan.evvivel.EvviVelNotificationClickedActivity
import org.json.JSONArray
import org.json.JSONObject
import support.newGetCall
import support.putAll
import util.await
import util.createLaunchIntent
import java.io.IOException
import java.util.concurrent.TimeUnit

internal object EvviVelMsgHandler {

    /**
     * Returns false if this process's history already holds the campaign, or if other processes'
     * histories together reach the limit; a maxShowCount of zero or less means no limit. Whenever
     * the local check passes, the campaign is appended to the stored history, even when the shared
     * count then blocks it.
     */
    suspend fun checkUnderMaxShowCountCondition(message: PushMessage): Boolean {
        val maxCount =
            if (message.maxShowCount <= 0) Int.MAX_VALUE
            else message.maxShowCount
        // The id is lowercased and trimmed, while stored entries are only lowercased, so both
        // sides are compared in lowercase.
        val campaignId = message.campaignId.lowercase().trim()
        val myHistory = ArrayList<String>()
        val historyLogKey = "evvivel_history_log"

        val jsonArray = JSONArray(
            SSInterProcessDataProvider.getString(historyLogKey, "[]"),
        )
        val showHistoryLogs = Array(jsonArray.length()) { index -> jsonArray.get(index) as String }
            .map { it.lowercase() }
        // An early match returns before the history is rewritten, so a repeated campaign does not
        // grow the list.
        for (log in showHistoryLogs) {
            if (campaignId == log) {
                return false
            }
            myHistory.add(log)
        }

        // Count how often the campaign was already shown according to the other processes.
        var accumulatedCount = 0
        var allowShow = true
        // supervisorScope waits until the query flow ends or the child is cancelled; cancelling
        // the child does not fail this scope, so execution continues below normally.
        supervisorScope {
            launch {
                SSInterProcessDataProvider.query(historyLogKey).collect { queryResult ->
                    val resultCode = queryResult.resultCode
                    val resultValue = queryResult.resultValue
                    EvviVel.logger.debug("query $historyLogKey result($resultCode): $resultValue", null)
                    // A result that is not a JSON array of strings adds nothing, and collection
                    // carries on with the next result.
                    runCatching {
                        val resultJson = JSONArray(resultValue)
                        accumulatedCount += Array(resultJson.length()) { index -> resultJson.get(index) as String }
                            .map { it.lowercase() }
                            .count { it == campaignId }
                    }
                    // With maxShowCount 2, results holding the campaign once and then twice reach
                    // 3 ≥ 2, so showing is refused and the rest of the query is dropped.
                    if (accumulatedCount >= maxCount) {
                        allowShow = false
                        this@launch.cancel()
                    }
                }
            }
        }

        myHistory.add(campaignId)
        // Only the newest 20 ids are kept; with 21 entries, index 0, the oldest, is removed once.
        while (myHistory.size > 20) {
            myHistory.removeAt(0)
        }
        // A failed write is only logged, so the decision already made is still returned.
        try {
            SSInterProcessDataProvider.putString(historyLogKey, JSONArray(myHistory).toString())
        } catch (tr: Exception) {
            EvviVel.logger.error("", tr)
        }
        return allowShow
    }

    /**
     * Returns without posting when push is disabled (enabled by default), when the campaign equals
     * the last one recorded, or when the count check refuses it. Messages with an empty campaign
     * id skip both campaign checks.
     */
    suspend fun showNotification(message: PushMessage, notificationId: Int, customData: Bundle?) {
        val context = ApplicationHolder.sharedApplication
        val pushEnabled = PushSettings.pushEnabled.get(true)
        if (!pushEnabled)
            return

        val lastCampaign = PushSettings.lastCampaign
        val lastCampaignId = lastCampaign.get("")
        if (message.campaignId.isNotEmpty()) {
            if (lastCampaignId == message.campaignId) return
            // The id is saved as the last campaign before the count check, so it is recorded even
            // if that check then blocks the notification.
            lastCampaign.set(message.campaignId)
            if (message.maxShowCount > 0 && !checkUnderMaxShowCountCondition(message)) {
                return
            }
        }

        val config = EvviVel.config
        val notificationChannelId =
            context.getString(R.string.evvivel_default_notification_channel_id)
        val notificationBuilder = NotificationCompat.Builder(context, notificationChannelId).apply {
            setAutoCancel(true)
            setContentText(message.msg)
            // The badge count becomes the notification's number.
            setNumber(message.badgeCount)
            setStyle(
                NotificationCompat.BigTextStyle().also {
                    it.bigText(message.msg)
                    if (message.title.isNotBlank()) {
                        it.setBigContentTitle(message.title)
                    }
                })
            if (message.title.isNotBlank())
                setContentTitle(message.title)
            val appIcon = ApplicationHolder.sharedApplication.applicationInfo.icon

            setSmallIcon(appIcon)
            // A configured small icon replaces the app icon; otherwise the app icon is also shown large.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                var useAppIcon = true
                if (config.smallIcon != 0) {
                    useAppIcon = false
                    setSmallIcon(config.smallIcon)
                    setColor(config.color)
                }

                if (useAppIcon) {
                    setLargeIcon(
                        BitmapFactory.decodeResource(
                            context.resources,
                            appIcon,
                        ),
                    )
                }
            }

            // DEFAULT_ALL includes vibration, so it is used only when the VIBRATE permission is
            // granted; otherwise only lights and sound are requested.
            setDefaults(
                if (context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) ==
                    PackageManager.PERMISSION_GRANTED
                )
                    Notification.DEFAULT_ALL
                else
                    (Notification.DEFAULT_LIGHTS or Notification.DEFAULT_SOUND)
            )
        }

        val launchIntent = createLaunchIntent(
            ApplicationHolder.sharedApplication,
        )
        // Clears any package restriction that createLaunchIntent may have set on the intent.
        launchIntent.setPackage(null)
        if (customData != null) {
            launchIntent.putExtras(customData)
        }
        launchIntent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK

        // The prefix is stored with an expiry one day ahead; at a current time of 1,000 ms the
        // stored value is 86,401,000.
        if (message.linkedPopupEventIdPrefix.isNotBlank()) {
            PropertyStore.setAppProperty("evvivel.linked_popup_event_id_prefix", message.linkedPopupEventIdPrefix)
            PropertyStore.setAppProperty(
                "evvivel.linked_popup_event_id_prefix_expire_time",
                (System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)).toString(),
            )
        }

        val clickIntent = Intent(context, EvviVelNotificationClickedActivity::class.java)
            .apply {
                flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                // The message fields travel as one JSON string extra, and customData is added to
                // this intent as well as to the launch intent.
                putExtra(
                    "evvivel_json_bundle",
                    JSONObject().apply {
                        putAll(
                            "badge_cnt" to message.badgeCount,
                            "img_url" to message.imgUrl,
                            "title" to message.title,
                            "msg" to message.msg,
                            "campaign_id" to message.campaignId,
                            "plan_id" to message.planId,
                            "sent_time" to message.sentTime,
                            "language" to message.language,
                            "method" to message.method,
                            "max_show_cnt" to message.maxShowCount,
                            "linked_popup_event_id_prefix" to message.linkedPopupEventIdPrefix,
                        )
                    }.toString(),
                )
                if (customData != null) {
                    putExtras(customData)
                }
            }

        // getActivities starts both intents in order, so the click activity sits on top of the
        // app's launch activity. Request code 0 is used for every notification. FLAG_IMMUTABLE is
        // added only from API 23, where it exists.
        notificationBuilder.setContentIntent(
            PendingIntent.getActivities(
                context,
                0,
                arrayOf(launchIntent, clickIntent),
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    PendingIntent.FLAG_IMMUTABLE
                else
                    0) or
                        PendingIntent.FLAG_CANCEL_CURRENT or
                        PendingIntent.FLAG_UPDATE_CURRENT,
            )
        )

        // The image is loaded after the click intents are built; a null bitmap keeps the big-text
        // style set above.
        val bitmap = if (message.imgUrl.isNotBlank()) createBitmapFromUri(message.imgUrl) else null
        if (bitmap != null) {
            notificationBuilder.setLargeIcon(bitmap)
            notificationBuilder.setStyle(
                NotificationCompat.BigPictureStyle().also {
                    it.bigPicture(bitmap)
                    // Hides the large icon while the big picture is expanded.
                    it.bigLargeIcon(null as Bitmap?)
                })
            EvviVel.logger.info("BigPicturePush Bitmap success")
        }

        val notification = notificationBuilder.build()

        // notifyOnMainThread receives the built notification on the main dispatcher.
        withContext(Dispatchers.Main) {
            notification.notifyOnMainThread(notificationId, context, message)
        }
    }

    /**
     * Picks a source by prefix: https URLs go through the shared HTTP client, android_asset file
     * URLs open from the app's assets with the prefix removed, and any other string is parsed as a
     * Uri for the content resolver. Any exception is logged and turned into null, and the stream
     * is closed after decoding.
     */
    private suspend fun createBitmapFromUri(uri: String): Bitmap? = withContext(Dispatchers.IO) {
        runCatching {
            val stream =
                if (uri.startsWith("https://"))
                    ApplicationHolder.providers.httpClient.newGetCall(uri).await().body?.byteStream()
                        ?: throw IOException("Body is empty")
                else if (uri.startsWith("file:///android_asset/"))
                    ApplicationHolder.sharedApplication.assets.open(uri.removePrefix("file:///android_asset/"))
                else ApplicationHolder.sharedApplication.contentResolver.openInputStream(Uri.parse(uri))
            stream.use { BitmapFactory.decodeStream(it) }
        }.onFailure { tr ->
            EvviVel.logger.error("", tr)
        }.getOrNull()
    }
}
