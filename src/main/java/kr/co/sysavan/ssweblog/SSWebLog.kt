/*
 * Stores analytics events as JSON rows in a local database and posts them in batches to `host` as
 * a single form field named "data". The `logEvent` overloads and `logWithDefaults` all end in
 * `rawLogEvent`, which builds a JSON object from the event name, time and data. In isolated mode
 * it inserts the row on a background scope and schedules a delayed send; otherwise it blocks the
 * caller until the insert and `sendLogs` both finish. `sendLogs` keeps reading rows, adding device
 * and app fields, posting, and deleting the batch until the database is empty or a request fails.
 * At startup the initializer begins a flush and registers a lifecycle observer, unless the
 * manifest turns auto-initialization off.
 */
package kr.co.sysavan.ssweblog

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.Initializer

import app.weblog.ReserveSendLogsAction

import dao.WebLogEventDao

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.sscore.ElapsedTimer
import kr.co.sysavan.sscore.SSCore
import kr.co.sysavan.sscore.SSLogger
import kr.co.sysavan.sscore.SSNetworkState
import kr.co.sysavan.sscore.SSPendingSingleActor
import kr.co.sysavan.sscore.SSUDID
import kr.co.sysavan.ssweblog.db.WebLogDatabase
import kr.co.sysavan.ssweblog.db.entity.WebLogEvent

import okhttp3.FormBody
import okhttp3.Request

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import util.LocaleInfo
import util.await

object SSWebLog {
  @JvmField
  val log: SSLogger = SSLogger.getLogger { }

  /** The log server's address, from the manifest's "ssweblog.host" meta-data. */
  var host: String = ApplicationHolder.metaData.getString("ssweblog.host", "https://weblog.example/q.php")
  @JvmField
  var isEnabled = true
  @JvmField
  var isLoggingToLocalEnabled = true
  @JvmStatic
  var isDebugShowEnabled = true
  /** Expired until the first start_app event is sent. */
  @JvmField
  val startAppTimer = ElapsedTimer(false)

  private val app_version: Lazy<String> = lazy {
    SSCore.versionName
  }

  /**
   * 로그를 전송 전에 모을 DB
   */
  private val dao: Lazy<WebLogEventDao> = lazy {
    // The first access from any thread blocks until the database instance exists.
    runBlocking(Dispatchers.IO) {
      withContext(Dispatchers.IO) { WebLogDatabase.lazyInstance.value }.eventDao()
    }
  }
  private val pref: Lazy<SharedPreferences> = lazy {
    ApplicationHolder.sharedApplication.getSharedPreferences("ssweblog", Context.MODE_PRIVATE)
  }
  /**
   * Because of `SupervisorJob`, a failed insert or send does not cancel the scope for later tasks.
   */
  private val taskQueue: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  private val saveTaskQueue: SSPendingSingleActor = SSPendingSingleActor(taskQueue)
  private val canceled = AtomicBoolean(false)

  // Sends the stored logs in batches until the DB is empty; each sent batch is deleted from the DB.
  internal suspend fun sendLogs() {
    // Without a network connection the rows stay stored until a later call.
    if (!SSNetworkState.isNetworkConnected) return
    while (true) {
      val logs = db().getAll()
      if (logs.isEmpty()) return

      val logsArray = JSONArray()
      for (item in logs) {
        // A row whose text is not valid JSON is skipped, but it still belongs to this batch for
        // the delete below.
        runCatching {
          logsArray.put(JSONObject(item.json))
        }
      }

      val logForm = JSONObject()
      arrayOf(
        Pair("id", SSUDID.getSSUDIDAsync()),
        Pair("cms_id", SSCore.cmsId),
        Pair("app_id", SSCore.storeAppId),
        Pair("lang", LocaleInfo.language()),
        Pair("timezone", (TimeZone.getDefault().rawOffset / 1000).toString()),
        Pair("os", "android"),
        Pair("device", Build.DEVICE),
        Pair("model", Build.MODEL),
        Pair("os_ver", Build.VERSION.RELEASE.toString()),
        Pair("app_ver", app_version.value),
        Pair("country", LocaleInfo.country().lowercase(Locale.ROOT)),
        Pair("variant", SSCore.variant),
        Pair("log", logsArray),
      ).forEach {
        // `putOpt` ignores null values, so a missing id or variant leaves that key out of the
        // form.
        logForm.putOpt(it.first, it.second)
      }

      try {
        // send a log form
        if (logsArray.length() > 0) {
          val requestBody = FormBody.Builder()
            .add("data", logForm.toString())
            .build()
          val request = Request.Builder()
            .url(host)
            .post(requestBody)
            .build()

          // Any completed response leads on to the delete; only an exception keeps the rows. The
          // body is closed unread.
          ApplicationHolder.providers.httpClient.newCall(request).await().close()

          // wrap-up
          log.debug("Sending logs was completed. event count:" + logsArray.length(), null)
          val array = Array(logsArray.length()) {
            logsArray.get(it) as JSONObject
          }
          array.forEach { event ->
            log.debug("- $event")
          }
        }
        // The batch is cleared through the id of the last row read.
        db().deleteUntil(logs.last().id)
      } catch (e: Exception) {
        // Returning here stops the loop and leaves the failed batch stored for a retry.
        log.error("", e)
        return
      }
    }
  }

  fun logEvent(eventId: String, vararg pairs: Pair<String, Any?>) {
    // For duplicate keys, `mapOf` keeps the last pair.
    val map: Map<String, Any?> = when (pairs.size) {
      0 -> emptyMap()
      1 -> mapOf(pairs[0])
      else -> mapOf(*pairs)
    }
    logWithDefaults(this, eventId, map)
  }

  @JvmStatic
  fun logEvent(eventId: String, body: (MutableMap<String, Any?>) -> Unit) {
    val m = mutableMapOf<String, Any?>()
    // An exception from the caller's builder or from logging is reported here and the event is
    // dropped.
    runCatching {
      body(m)
      logWithDefaults(this, eventId, m)
    }.onFailure {
      log.error("logEvent($eventId) { } threw exception.", it)
    }
  }

  /**
   * @param event_id 이벤트의 이름.
   * @param data 이벤트 파라미터 데이터
   * @param isolated true이면 백그라운드에서 저장한 뒤 2000ms 지연 전송을 예약하고, false이면 호출 스레드에서 저장과 전송을 마칠 때까지 기다린다.
   */
  @JvmStatic
  fun rawLogEvent(
    event_id: String,
    created_at: String = currentTime(),
    addLog: Boolean = true,
    data: Map<String, Any?>,
    isolated: Boolean = true
  ) {
    try {
      val json = JSONObject().apply {
        put("event", event_id)
        put("time", created_at)
        // Data keys are written after "event" and "time", so a data key with either name replaces
        // that field. A NaN or infinite double makes `put` throw, which the catch below handles.
        data.forEach {
          put(it.key, it.value)
        }
      }
      if (addLog) {
        log.debug("logEvent: [$event_id] "
            + data.entries.joinToString(" , ") { "${it.key}=${it.value}" }, null)
      }

      if (isolated) {
        // The insert finishes before the 2000 ms delayed send is scheduled, so that send can find
        // this row.
        taskQueue.launch {
          db().insert(WebLogEvent(0L, json.toString()))
          saveTaskQueue.launch(delayTime = 2000L, job = ReserveSendLogsAction())
        }
      } else {
        // This blocks the calling thread through every network round trip of `sendLogs`.
        runBlocking {
          db().insert(WebLogEvent(0L, json.toString()))
          sendLogs()
        }
      }
    } catch (e: JSONException) {
      log.debug("invalid json : event_id($event_id)", null)
    }
  }

  private fun db(): WebLogEventDao = dao.value

  /**
   * Returns the current local time formatted as yyyy-MM-dd HH:mm:ss.
   */
  @JvmStatic
  fun currentTime(): String {
    // `Calendar.MONTH` starts at 0, so January becomes "01" after the +1.
    val c = Calendar.getInstance()
    return String.format(
      Locale.ROOT,
      "%04d-%02d-%02d %02d:%02d:%02d",
      c.get(Calendar.YEAR),
      c.get(Calendar.MONTH) + 1,
      c.get(Calendar.DAY_OF_MONTH),
      c.get(Calendar.HOUR_OF_DAY),
      c.get(Calendar.MINUTE),
      c.get(Calendar.SECOND)
    )
  }

  @JvmStatic
  fun prefs(): SharedPreferences = pref.value

  @JvmStatic
  fun logWithDefaults(
    sslog: SSWebLog,
    eventId: String,
    data: Map<String, Any?>
  ) {
    // This uses the defaults: current time, a debug log line and the isolated background save.
    rawLogEvent(eventId, data = data)
  }

  class AndroidXStartUpInitializer : Initializer<SSWebLog> {
    override fun create(context: Context): SSWebLog {
      log.debug("AndroidXStartUpInitializer:create()", null)
      val appContext = ApplicationHolder.sharedApplication
      // The check is `!= false`, so a manifest with no meta-data bundle also counts as enabled.
      if (appContext.packageManager
          .getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
          .metaData?.getBoolean("ssweblog.auto_initialize", true) != false
      ) {
        // This flushes rows left from earlier runs without holding up startup.
        taskQueue.launch { sendLogs() }
        ProcessLifecycleOwner.get().lifecycle.addObserver(AutoLogManager.instance)
      }
      return SSWebLog
    }

    /**
     * SSCore starts first, so ApplicationHolder is ready when create() runs.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> =
      listOf(SSCore.AndroidXStartUpInitializer::class.java)
  }
}
