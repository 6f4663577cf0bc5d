package kr.co.sysavan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Process
import java.io.File
import kr.co.sysavan.sscore.ApplicationHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class SSGameUtilsTest {
    @Test
    fun gameUtilitiesAnswerTheGame() {
        // The app start (androidx.startup) set the application before the game calls anything.
        assertEquals(RuntimeEnvironment.getApplication(), ApplicationHolder.sharedApplication)
        assertEquals("34", SSGameUtils.getAppVersion())
        assertEquals("20240101000130", SSGameUtils.getTimeWithDelta("20240101000000", 90))
        assertEquals(90, SSGameUtils.getElapsedTimeInSec("20240101000000", "20240101000130"))

        // No network known yet: Airplane; a validated Wi-Fi network once the process is started.
        assertEquals(1, SSGameUtils.networkState)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        connectWifi()
        assertEquals(2, SSGameUtils.networkState)

        val udid = SSGameUtils.getUniqueDeviceId()
        assertEquals(udid, File(activity.filesDir, "sysavan/.common/sspatcheruid").readText())

        SSGameUtils.openWebPage("https://example.com/help")
        val view = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("https://example.com/help", view.dataString)

        assertTrue(SSGameUtils.sendCSEmail("", "Hello", "Body", true))
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals("cs@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Body\n\n--------\nAppName: Kids Coloring Fun\n"))

        SSGameUtils.terminateApp()
        settle()
        assertTrue(activity.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    private fun connectWifi() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        listOf(
            NetworkCapabilities.NET_CAPABILITY_INTERNET,
            NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED,
        ).forEach { shadowOf(caps).addCapability(it) }
        shadowOf(cm).setNetworkCapabilities(network, caps)
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
        settle()
    }

    private fun settle() = repeat(10) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(30)
    }
}
