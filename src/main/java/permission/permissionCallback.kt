/*
 * Chooses, once at construction, how a permission request reaches the OS: a helper activity
 * started from the delegate's context, or the delegate's own requester. Either way the caller
 * suspends until a map from permission to Boolean comes back.
 */
package permission

import kr.co.sysavan.sspermission.SSPermissionActivityResultDelegate
import kr.co.sysavan.sspermission.SSPermissionManager

/**
 * How SSPermissionManager.checkPermissions asks the OS: through PermissionHelperActivity when
 * [byHelperActivity], otherwise through the launcher that [delegate] registered.
 */
class permissionCallback(
    private val byHelperActivity: Boolean,
    private val delegate: SSPermissionActivityResultDelegate,
) {
    internal suspend fun requestPermissions(permissions: ArrayList<String>): Map<String, Boolean> =
        if (byHelperActivity) {
            SSPermissionManager.requestByHelperActivity(delegate.context, permissions)
        } else {
            delegate.requester.requestPermissionsToOS(permissions)
        }
}
