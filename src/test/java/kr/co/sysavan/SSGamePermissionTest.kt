/*
 * Checks how SSGamePermission answers the game's permission requests while a GameActivity is
 * running. Some requests are answered at once with the native call nativeRequestPermissionResult.
 * Others are handed to PermissionHelperActivity, and its system-dialog result is reported through
 * the same call. The tests read the game's side through NativeGame.take() and the started
 * activities through the application's shadow.
 */
package kr.co.sysavan

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import game.NativeGame
import kr.co.sysavan.kidscoloringfun.GameActivity
import kr.co.sysavan.sspermission.PermissionHelperActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SSGamePermissionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val controller = Robolectric.buildActivity(GameActivity::class.java)

    @Before
    fun start() {
        controller.setup()
        // Discards the native calls made while the activity started, so each test's assertions see
        // only the calls that test caused.
        NativeGame.take()
    }

    @After
    fun end() {
        controller.pause().stop().destroy()
    }

    @Test
    fun grantedAndUndeclaredStorageAnswerAtOnceAndAForcedRequestAsks() {
        // With CAMERA granted beforehand, request 1 (type 1, which the second test shows is
        // CAMERA) can answer true without asking the user.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        SSGamePermission.requestPermission(1, 1, "", false)
        SSGamePermission.requestPermission(2, 0, Manifest.permission.RECORD_AUDIO, true)
        // WRITE_EXTERNAL_STORAGE is declared up to Android 9 only.
        SSGamePermission.requestPermission(3, 3, "", false)
        // The answers are posted to the main looper, so it is drained before they are read.
        ShadowLooper.idleMainLooper()

        // Request 2 is absent because it is still waiting on the user; only requests 1 and 3 are
        // answered at once.
        assertEquals(
            listOf(
                "nativeRequestPermissionResult(1, true, true)",
                "nativeRequestPermissionResult(3, true, true)",
            ),
            NativeGame.take(),
        )
        // The forced request for RECORD_AUDIO asks the user through the helper activity.
        assertEquals(PermissionHelperActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun asksThroughTheHelperActivityAndReportsTheDenial() {
        SSGamePermission.requestPermission(4, 1, "", false)
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val helperClass = Class.forName(intent.component!!.className) as Class<Activity>
        // The helper is built from the very intent that was started, so it sees the same extras it
        // would in the app.
        val helper = Robolectric.buildActivity(helperClass, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val asked = shadowOf(helper).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())

        // Feeds back a denial as the system would, reusing the request code the helper asked with
        // so the result matches its request.
        helper.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        ShadowLooper.idleMainLooper()

        // Denied, and the system offers no rationale any more.
        assertEquals(listOf("nativeRequestPermissionResult(4, false, true)"), NativeGame.take())
        // After it has reported the result, the helper finishes itself.
        assertEquals(true, helper.isFinishing)
    }
}
