/*
 * Entry points for checking and requesting runtime permissions. checkPermissions asks through a
 * caller-supplied callback and may send the user to the app's system settings. permissionStatus
 * asks through PermissionHelperActivity, whose finishAction is set by requestByHelperActivity
 * before that activity is started. lazyPermissions reads the permissions requested in the package
 * once, on first access. The nested initializer exposes the object to androidx startup after
 * SSCore's initializer.
 */
package kr.co.sysavan.sspermission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.Initializer
import compat.getPackageInfoCompat
import app.dialog.AlertDialogHelper
import app.dialog.showAndAwait
import dialog.FinishButtonAction
import dialog.GoSettingButtonAction
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.sscore.SSCore
import kr.co.sysavan.ssgamelib.R
import permission.PermissionRequest
import permission.PermissionResponse
import permission.permissionCallback
import sspermission.SSPermissionRequest
import sspermission.SSPermissionStatus

object SSPermissionManager {

    fun isGranted(permission: String): Boolean {
        // Needs only the application held by ApplicationHolder, not an activity.
        return ContextCompat.checkSelfPermission(ApplicationHolder.sharedApplication, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Computed once on first access; a package with no requested permissions yields an empty array
     * instead of null.
     */
    val lazyPermissions: Lazy<Array<String>> = lazy {
        ApplicationHolder.sharedApplication
            .packageManager
            .getPackageInfoCompat(
                ApplicationHolder.sharedApplication.packageName,
                PackageManager.GET_PERMISSIONS,
            )
            .requestedPermissions
            ?: emptyArray()
    }

    /**
     * Asks the OS, through [callback], for the request's permissions that are not granted yet.
     * When [checkRationale] is set and a required permission stays denied without the system
     * offering a rationale, the user is offered the app's system settings. The response lists what
     * is still denied.
     */
    suspend fun checkPermissions(request: PermissionRequest, checkRationale: Boolean, callback: permissionCallback): PermissionResponse {
        // Required and optional permissions are asked together, and those already granted are
        // never sent to the OS.
        val asked = (request.requiredPermissions + request.optionalPermissions).filterNot { isGranted(it) }
        // The callback is skipped entirely when everything is already granted.
        val results = if (asked.isEmpty()) mapOf() else callback.requestPermissions(ArrayList(asked))
        // A missing key counts as denied; for example, asked [A, B] with results {A=true} gives
        // [B].
        var denied = asked.filter { results[it] != true }
        // The settings offer appears only for a denied required permission for which the system
        // reports no rationale to show.
        if (checkRationale &&
            denied.any { it in request.requiredPermissions && !ActivityCompat.shouldShowRequestPermissionRationale(request.activity, it) } &&
            showMoveToSystemSettingsAlert(request.activity)
        ) {
            // After returning from settings the list is checked against live grants. If the dialog
            // gave false, the list stays as the OS answered.
            denied = denied.filterNot { isGranted(it) }
        }
        return PermissionResponse(denied)
    }

    /**
     * Asks the OS for the request's permissions that are not granted yet, through
     * PermissionHelperActivity started from [context], and tells which stay denied.
     */
    suspend fun permissionStatus(request: SSPermissionRequest, context: Context): SSPermissionStatus {
        // Unlike checkPermissions, the helper activity is started even when nothing is left to
        // ask; ByManual then returns an empty map at once.
        val asked = request.permissions.filterNot { isGranted(it) }
        val results = requestByHelperActivity(context, ArrayList(asked))
        return SSPermissionStatus(deniedList = asked.filter { results[it] != true })
    }

    /**
     * Starts PermissionHelperActivity, which asks the OS for [permissions] and finishes with the
     * answers.
     */
    internal suspend fun requestByHelperActivity(context: Context, permissions: ArrayList<String>): Map<String, Boolean> {
        val results = CompletableDeferred<Map<String, Boolean>>()
        // Assigned before startActivity so the activity's onCreate coroutine finds it. Inside the
        // lambda, this is the helper activity, which ByManual uses for the OS request.
        PermissionHelperActivity.finishAction = {
            results.complete(PermissionRequester.ByManual(this).requestPermissionsToOS(permissions))
        }
        context.startActivity(Intent(context, PermissionHelperActivity::class.java))
        // Suspends until the action running inside the started activity completes results.
        return results.await()
    }

    /**
     * Returns false as soon as the dialog yields false. Otherwise it opens settings and returns
     * true only after the app's process comes back to the foreground.
     */
    suspend fun showMoveToSystemSettingsAlert(activity: Activity?): Boolean {
        val alertDialog = AlertDialogHelper(
            activity,
            org.cocos2dx.lib.R.style.Theme_AppCompat_Light_Dialog_Alert,
        )
            .apply {
                builder.setMessage(R.string.sspermission_denied_message)
                setNegativeButton(
                    R.string.sspermission_denied_go_setting,
                    GoSettingButtonAction,
                )
                setPositiveButton(
                    R.string.sspermission_denied_finish,
                    FinishButtonAction,
                )

                // Back presses and outside touches do not dismiss the dialog.
                builder.setCancelable(false)
            }

        return if (alertDialog.showAndAwait()) {
            suspendCancellableCoroutine<Unit> { cont ->
                val lifeCycle = ProcessLifecycleOwner.get().lifecycle
                val observer = object : DefaultLifecycleObserver {
                    var paused = false

                    override fun onPause(owner: LifecycleOwner) {
                        paused = true
                    }

                    override fun onResume(owner: LifecycleOwner) {
                        /**
                         * 시스템 설정에서 돌아오기 전에 onResume이 호출되므로,
                         * onResume이 *한번* 호출 된 후에 resume을 해야 함.
                         * onPause -> onResume 흐름을 여러번 거친 경우를 체크해야 한다면,
                         * paused flag 대신 AtomicInteger 사용하는 코드로 구성 바꾸면 됨.
                         */
                        if (paused) {
                            cont.resume(Unit)
                            // Removed after the first real resume, because resuming the
                            // continuation a second time would throw.
                            lifeCycle.removeObserver(this)
                        }
                    }

                    override fun onDestroy(owner: LifecycleOwner) {}
                    override fun onStart(owner: LifecycleOwner) {}
                    override fun onCreate(owner: LifecycleOwner) {}
                    override fun onStop(owner: LifecycleOwner) {}
                }

                // addObserver replays events up to the current state, so an app that is already
                // resumed gets onResume at once; the false paused flag makes that call a no-op.
                lifeCycle.addObserver(observer)
                // Cancelling while the user is in settings detaches the observer, so it cannot
                // resume a cancelled continuation.
                cont.invokeOnCancellation {
                    lifeCycle.removeObserver(observer)
                }

                // Open this app's details screen, falling back to the app list
                try {
                    // With a null activity nothing is started, yet the coroutine still waits for a
                    // pause followed by a resume.
                    activity?.startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(
                                Uri.parse("package:${ApplicationHolder.sharedApplication.packageName}"),
                            ),
                    )
                } catch (e: Throwable) {
                    // Used when the details screen cannot be started, for example when no activity
                    // handles it. A failure here is ignored.
                    try {
                        activity?.startActivity(
                            Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS),
                        )
                    } catch (e: Throwable) {
                        // ignored
                    }
                }
            }

            true
        } else {
            false
        }
    }

    /**
     * Returns the singleton; listing SSCore's initializer as a dependency makes androidx startup
     * run that one first.
     */
    class AndroidXStartUpInitializer : Initializer<SSPermissionManager> {

        override fun create(context: Context): SSPermissionManager {
            return SSPermissionManager
        }

        override fun dependencies(): List<Class<out Initializer<*>>> {
            return listOf(
                SSCore.AndroidXStartUpInitializer::class.java,
            )
        }
    }
}
