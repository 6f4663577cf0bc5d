// Part of the test harness: the system's permission dialog, answered from a script with
// `call game.PermissionDialog.answer true|false`. Robolectric starts no activity that the app
// starts, so this starts the app's PermissionHelperActivity as Android would once it was asked
// for, and gives it the user's answer to the permissions it requested.
package game

import android.app.Activity
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

object PermissionDialog {
    @JvmStatic
    fun answer(grant: Boolean) {
        @Suppress("UNCHECKED_CAST")
        val helperClass = Class.forName("kr.co.sysavan.sspermission.PermissionHelperActivity") as Class<Activity>
        val helper = Robolectric.buildActivity(helperClass).setup().get()
        ShadowLooper.idleMainLooper()
        val asked = shadowOf(helper).lastRequestedPermission ?: return
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        helper.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { result })
        println("  permission dialog: ${asked.requestedPermissions.joinToString()} ${if (grant) "allowed" else "denied"}")
    }
}
