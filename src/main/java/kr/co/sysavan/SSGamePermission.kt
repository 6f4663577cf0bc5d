/*
 * Maps a numeric permission type from native game code to an Android permission string, checks it,
 * and reports the result back through the native callback on the shared GL queue. A permission
 * that is already granted is reported at once. Otherwise a coroutine on the Cocos2dx activity's
 * lifecycle scope queries the status through the weakly held delegate's context and then reports.
 * If that delegate is unset or collected, the request is reported as not granted.
 */
package kr.co.sysavan

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.AnyThread
import androidx.lifecycle.lifecycleScope
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.ssgamelib.SharedGLQueue
import kr.co.sysavan.sspermission.SSPermissionActivityResultDelegate
import kr.co.sysavan.sspermission.SSPermissionManager
import org.cocos2dx.lib.Cocos2dxActivity
import sspermission.SSPermissionRequest

object SSGamePermission {

    external fun nativeRequestPermissionResult(requestCode: Int, isGranted: Boolean, hasPermanentlyDisallowed: Boolean)

    private fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The non-null assertion throws if no Cocos2dx activity is alive when a denied
            // permission is being reported.
            Cocos2dxActivity.getActivity()!!.shouldShowRequestPermissionRationale(permission)
        } else false
    }

    private fun getMainScope(): CoroutineScope? {
        return Cocos2dxActivity.getActivity()?.lifecycleScope
    }

    /**
     * Held weakly, so it must be set and still reachable when a non-granted request runs, or the
     * result counts as denied.
     */
    internal var permissionDelegate: WeakReference<SSPermissionActivityResultDelegate?> = WeakReference(null)

    @JvmStatic
    @AnyThread
    fun requestPermission(requestCode: Int, requestPermissionType: Int, customPermission: String, forceRequest: Boolean) {
        // Type 0 uses the caller's string as is, and types 2 and 3 both map to write storage. Only
        // 3 gets the undeclared-permission rule below, and any other value throws.
        val type: String = when (requestPermissionType) {
            0 -> customPermission
            1 -> Manifest.permission.CAMERA
            2, 3 -> Manifest.permission.WRITE_EXTERNAL_STORAGE
            else -> throw IllegalStateException("Unknown RequestPermissionType")
        }

        var isGranted = SSPermissionManager.isGranted(type)
        // Above Android 9 a storage permission the app does not declare counts as granted
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && requestPermissionType == 3 && !isGranted) {
            val requestedPermissions = runCatching {
                ApplicationHolder.sharedApplication.packageManager.getPackageInfo(
                    ApplicationHolder.sharedApplication.packageName, PackageManager.GET_PERMISSIONS)
                    .requestedPermissions ?: arrayOf()
            }.getOrDefault(arrayOf())
            if (type !in requestedPermissions) {
                isGranted = true
            }
        }

        // A granted permission is posted straight away without asking the user. Here
        // hasPermanentlyDisallowed simply mirrors isGranted.
        if (isGranted) {
            SharedGLQueue.enqueue {
                nativeRequestPermissionResult(requestCode, isGranted, isGranted)
            }
        } else {
            // With no activity the scope is null, so nothing is launched and native code never
            // receives a result for this request.
            getMainScope()?.launch {
                val result = permissionDelegate.get()?.let {
                    SSPermissionManager.permissionStatus(SSPermissionRequest(permissions = listOf(type)), it.context)
                }
                isGranted = result != null && result.deniedList?.isEmpty() == true

                // This is true when granted or when the system no longer asks for a rationale. For
                // example, denied with a rationale still wanted gives false.
                val hasPermanentlyDisallowed = isGranted || !shouldShowRequestPermissionRationale(type)
                SharedGLQueue.enqueue {
                    nativeRequestPermissionResult(requestCode, isGranted, hasPermanentlyDisallowed)
                }
            }
        }
    }
}
