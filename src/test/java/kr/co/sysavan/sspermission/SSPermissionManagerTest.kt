/*
 * Checks that a denied camera permission sends the user to the app's system settings and that the
 * answer arrives only after they come back. A coroutine on GameActivity asks SSPermissionManager
 * for the camera permission. The test denies the system request, presses the alert's negative
 * button and expects the application details settings to open. It then grants the permission and
 * pauses the activity, and no response comes while it is paused. After resume, the response lists
 * no denied permissions.
 */
package kr.co.sysavan.sspermission

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import kr.co.sysavan.SSGamePermission
import kr.co.sysavan.kidscoloringfun.GameActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import permission.PermissionRequest
import permission.PermissionResponse
import permission.permissionCallback

@RunWith(RobolectricTestRunner::class)
class SSPermissionManagerTest {
    @Test
    fun deniedRequiredPermissionLeadsToTheSystemSettings() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        val activity = controller.get()
        var response: PermissionResponse? = null
        activity.lifecycleScope.launch {
            val request = PermissionRequest(activity, arrayListOf(Manifest.permission.CAMERA), arrayListOf())
            response = SSPermissionManager.checkPermissions(request, true, permissionCallback(false, SSGamePermission.permissionDelegate.get()!!))
        }
        // Lets the coroutine reach the system permission request, so that the request can be read
        // back and answered.
        ShadowLooper.idleMainLooper()
        val asked = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        ShadowLooper.idleMainLooper()

        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)

        // The user turns the permission on in the settings and comes back.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        controller.pause()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Even after a second while paused, the check is still waiting.
        assertEquals(null, response)
        controller.resume()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf<String>(), response!!.deniedPermissions)
        // This test has no @After, so it tears the activity down itself.
        controller.pause().stop().destroy()
    }
}
