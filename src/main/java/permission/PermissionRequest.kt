package permission

import android.app.Activity

/** The permissions SSPermissionManager.checkPermissions asks for, over [activity]. */
data class PermissionRequest(
    val activity: Activity,
    val requiredPermissions: ArrayList<String>,
    val optionalPermissions: ArrayList<String>,
)

/** What SSPermissionManager.checkPermissions found: the permissions still denied. */
data class PermissionResponse(val deniedPermissions: List<String>)
