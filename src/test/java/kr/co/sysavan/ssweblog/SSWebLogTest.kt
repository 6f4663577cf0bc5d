/*
 * Robolectric tests that drive SSWebLog against LocalServer, which records each request to /q.php,
 * and check what reaches the server and what stays in WebLogDatabase. Every test begins in
 * start(), which clears sent_ubid, moves the clock on, resumes an activity and brings the network
 * up, so ubid and start_app are logged before the test's own events. The tests read the server's
 * requests with sentUntil and the stored rows with pending.
 */
package kr.co.sysavan.ssweblog

import android.app.Activity
import androidx.work.WorkManager
import game.Device
import game.LocalServer
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kr.co.sysavan.ssweblog.db.WebLogDatabase
import kr.co.sysavan.ssweblog.db.entity.WebLogEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class SSWebLogTest {
    private lateinit var app: ActivityController<Activity>

    companion object {
        // Kept in the companion because JUnit builds a new test object for each test, so the count
        // survives between tests; the third start advances the clock 33 minutes.
        private var starts = 0
    }

    /**
     * A first start (no ubid sent yet, no start_app in the last 10 minutes) in the foreground with
     * the network up: it logs ubid and start_app.
     */
    @Before
    fun start() {
        LocalServer.start()
        SSWebLog.prefs().edit().remove("sent_ubid").commit()
        // Each test starts 11 minutes after the last: start_app (at most every 10 minutes) is due.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11L * ++starts))
        // setup() takes the activity through create, start and resume, which is the foreground
        // state the start-up logging expects.
        app = Robolectric.buildActivity(Activity::class.java).setup()
        Device.networkUp()
    }

    @After
    fun stop() = LocalServer.stop()

    private fun pending(): List<WebLogEvent> =
        runBlocking(Dispatchers.IO) { WebLogDatabase.lazyInstance.value.eventDao().getAll() }

    /** What the log server received, up to the request that holds [text]. */
    private fun sentUntil(text: String): String {
        var sent = ""
        // Appends request bodies in arrival order until one holds text; a null from take fails the
        // test with a NullPointerException.
        while (!sent.contains(text)) sent += LocalServer.take("/q.php")!!
        return sent
    }

    @Test
    fun loggedEventsAreSentAfterTheDebounceAndDeleted() {
        SSWebLog.logEvent("stage_clear", "stage" to 3)
        val sent = sentUntil("stage_clear")
        assertTrue(sent, sent.contains(""""event":"ubid","time":"""))
        assertTrue(sent, sent.contains(""""event":"start_app","time":""") && sent.contains(""""pu":"n"}"""))
        assertTrue(sent, sent.contains(""""event":"stage_clear","time":""") && sent.contains(""""stage":3}"""))
        // Leaves time for the sent rows to be deleted before the table is read.
        Thread.sleep(300)
        assertEquals(emptyList<WebLogEvent>(), pending())
    }

    @Test
    fun unsentEventsStayStoredAndTheStartUpSendsThem() {
        LocalServer.stop()
        SSWebLog.logEvent("offline")
        // Waits so that the send is tried while the server is down; the row must still be stored
        // afterwards.
        Thread.sleep(2500)
        assertTrue(pending().any { it.json.contains("offline") })
        LocalServer.start()
        // An app whose manifest entry has no meta-data sends them too.
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData = null
        SSWebLog.AndroidXStartUpInitializer().create(context)
        sentUntil(""""event":"offline"""")
    }

    @Test
    fun timeSpentIsSentByTheWorkerAfterTheAppStops() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90))
        app.pause().stop()
        // Runs the main looper for a second so that the stop's handling enqueues the tts work
        // before it is counted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val work = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("ssweblog.sendtts")
        assertEquals(1, work.get().size)
        // Ten more minutes on the looper let the work run; the stime of 90 matches the 90 seconds
        // advanced above.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES)
        assertTrue(sentUntil(""""event":"tts"""").contains(""""stime":90}"""))
    }
}
