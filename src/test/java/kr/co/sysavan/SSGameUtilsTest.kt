/*
 * Walks one game session through SSGameUtils in order: the app version, time arithmetic on
 * yyyyMMddHHmmss strings, the network state, the device id file, a web page, the support e-mail
 * and termination. All steps share one activity, and terminateApp must come last because it
 * finishes that activity and kills the process.
 */
package kr.co.sysavan

import android.app.Activity
import android.content.Intent
import android.os.Process
import game.Device
import java.io.File
import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.sscore.SSUDID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class SSGameUtilsTest {
    @Test
    fun gameUtilitiesAnswerTheGame() {
        // The app start (androidx.startup) set the application before the game calls anything.
        assertEquals(RuntimeEnvironment.getApplication(), ApplicationHolder.sharedApplication)
        assertEquals("34", SSGameUtils.getAppVersion())
        // Adding 90 s to 20240101000000 gives 00:01:30, and the elapsed-time call turns the pair
        // back into 90.
        assertEquals("20240101000130", SSGameUtils.getTimeWithDelta("20240101000000", 90))
        assertEquals(90, SSGameUtils.getElapsedTimeInSec("20240101000000", "20240101000130"))

        // The process lifecycle observer follows the default network once the process is started.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Device.networkUp()
        // Network callbacks arrive on other threads, so settle() gives them time before the state
        // is read.
        settle()
        assertEquals(2, SSGameUtils.networkState)

        // Clearing the cached udid makes getUniqueDeviceId return one that matches the file
        // checked next.
        SSUDID.udid = ""
        val udid = SSGameUtils.getUniqueDeviceId()
        assertEquals(udid, File(activity.filesDir, "sysavan/.common/sspatcheruid").readText())

        SSGameUtils.openWebPage("https://example.com/help")
        val view = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("https://example.com/help", view.dataString)

        // The first argument is left empty, yet the mail still goes to the support address checked
        // below.
        assertTrue(SSGameUtils.sendCSEmail("", "Hello", "Body", true))
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals("cs@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Body\n\n--------\nAppName: Kids Coloring Fun\n"))

        SSGameUtils.terminateApp()
        // The process ends after the session's statistics are saved in the background.
        repeat(100) { if (!ShadowProcess.wasKilled(Process.myPid())) settle() }
        assertTrue(activity.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    /**
     * Ten rounds of draining the main looper with 30 ms real sleeps, about 300 ms, so background
     * work can post back.
     */
    private fun settle() = repeat(10) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(30)
    }
}
