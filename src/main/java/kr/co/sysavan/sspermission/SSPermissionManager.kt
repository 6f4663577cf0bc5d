package kr.co.sysavan.sspermission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.Initializer
import compat.getPackageInfoCompat
import app.dialog.AlertDialogHelper
import dialog.FinishButtonAction
import dialog.GoSettingButtonAction
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.sscore.SSCore
import kr.co.sysavan.ssgamelib.R

object SSPermissionManager {

    fun isGranted(permission: String): Boolean {
        // Checked against the application context; true only for PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(ApplicationHolder.appctx, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Permissions declared in the manifest, read once. Empty when none are declared and
     * requestedPermissions is null.
     */
    private val lazyPermissions: Lazy<Array<String>> = lazy {
        ApplicationHolder.appctx
            .packageManager
            .getPackageInfoCompat(
                ApplicationHolder.appctx.packageName,
                PackageManager.GET_PERMISSIONS,
            )
            .requestedPermissions
            ?: emptyArray()
    }

    /**
     * If showAndAwait returns true, opens system settings and suspends until the app pauses and
     * then resumes, then returns true. Otherwise returns false at once.
     */
    suspend fun showMoveToSystemSettingsAlert(activity: Activity?): Boolean {
        val alertDialog = AlertDialogHelper(
            activity,
            org.cocos2dx.lib.R.style.Theme_AppCompat_Light_Dialog_Alert,
        )
            .apply {
                builder.a(R.string.sspermission_denied_message)
                setNegativeButton(
                    R.string.sspermission_denied_go_setting,
                    GoSettingButtonAction,
                )
                setPositiveButton(
                    R.string.sspermission_denied_finish,
                    FinishButtonAction,
                )

                builder.a.k = false
            }

        return if (alertDialog.showAndAwait()) {
            suspendCancellableCoroutine<Unit> { cont ->
                val lifeCycle = ProcessLifecycleOwner.get().lifecycle
                val observer = object : DefaultLifecycleObserver {
                    // Despite the name, this marks that a pause has been seen.
                    var resumed = false

                    override fun onPause(owner: LifecycleOwner) {
                        resumed = true
                    }

                    override fun onResume(owner: LifecycleOwner) {
                        /**
                         * 시스템 설정에서 돌아오기 전에 onResume이 호출되므로,
                         * onResume이 *한번* 호출 된 후에 resume을 해야 함.
                         * onPause -> onResume 흐름을 여러번 거친 경우를 체크해야 한다면,
                         * resumed flag 대신 AtomicInteger 사용하는 코드로 구성 바꾸면 됨.
                         */
                        if (resumed) {
                            // The observer is removed right after resuming, so a later onResume
                            // cannot resume again, which would throw.
                            cont.resume(Unit)
                            lifeCycle.removeObserver(this)
                        }
                    }

                    override fun onDestroy(owner: LifecycleOwner) {}
                    override fun onStart(owner: LifecycleOwner) {}
                    override fun onCreate(owner: LifecycleOwner) {}
                    override fun onStop(owner: LifecycleOwner) {}
                }

                // Added before starting settings, so the pause caused by leaving the app is
                // observed.
                lifeCycle.addObserver(observer)
                // Cancellation removes the observer, so the lifecycle no longer holds it.
                cont.invokeOnCancellation {
                    lifeCycle.removeObserver(observer)
                }

                // Open this app's details screen, falling back to the app list
                try {
                    // With a null activity nothing opens, and the call still waits for the next
                    // pause and resume of the process.
                    activity?.startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(
                                Uri.parse("package:${ApplicationHolder.appctx.packageName}"),
                            ),
                    )
                } catch (e: Throwable) {
                    // If both intents fail, the error is swallowed and the call still waits for a
                    // pause and resume.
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

    class AndroidXStartUpInitializer : Initializer<SSPermissionManager> {

        override fun create(context: Context): SSPermissionManager {
            return SSPermissionManager
        }

        /**
         * Declares SSCore's initializer as a dependency so it runs first.
         */
        override fun dependencies(): List<Class<out Initializer<*>>> {
            return listOf(
                SSCore.AndroidXStartUpInitializer::class.java,
            )
        }
    }
}
