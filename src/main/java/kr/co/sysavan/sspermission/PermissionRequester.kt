/*
 * Two ways to ask the OS for permissions, both suspending until a map from permission to granted
 * flag is available. ByActivityResultLauncher registers a launcher when its lifecycle owner is
 * created, and resumes a shared continuation from the registry callback. ByManual calls
 * ActivityCompat.requestPermissions with a random request code. It then waits for
 * PermissionHelperActivity to find it through the weak current reference and invoke the matching
 * entry in pendingCallbacks.
 */
package kr.co.sysavan.sspermission

import android.app.Activity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal sealed class PermissionRequester {
    abstract suspend fun requestPermissionsToOS(permissions: ArrayList<String>): Map<String, Boolean>

    internal class ByActivityResultLauncher(
        private val registry: ActivityResultRegistry,
    ) : PermissionRequester(), DefaultLifecycleObserver {

        companion object {
            /**
             * Shared by every instance; it holds the request that is currently waiting for the
             * registry callback.
             */
            var continuation: Continuation<Map<String, Boolean>>? = null
        }

        lateinit var launcher: ActivityResultLauncher<Array<String>>

        // launcher must already be set by onCreate; otherwise the lateinit access throws.
        override suspend fun requestPermissionsToOS(permissions: ArrayList<String>): Map<String, Boolean> {
            return suspendCoroutine { cont ->
                continuation = cont
                launcher.launch(permissions.toTypedArray())
            }
        }

        override fun onCreate(owner: LifecycleOwner) {
            launcher = registry.register(
                "SSPermission",
                owner,
                ActivityResultContracts.RequestMultiplePermissions(),
            ) { result ->
                val cont = continuation
                // Cleared before resuming, so a result that arrives later finds no continuation
                // and is dropped.
                continuation = null
                cont?.resume(result)
            }
        }
    }

    internal class ByManual(
        private val activity: Activity,
    ) : PermissionRequester() {

        companion object {
            /**
             * PermissionHelperActivity reads this to find pendingCallbacks; the weak reference
             * does not keep the requester from being collected.
             */
            var current: WeakReference<ByManual?> = WeakReference<ByManual?>(null)
        }

        internal val pendingCallbacks = mutableMapOf<Int, (Array<out String>, Array<Boolean>) -> Unit>()

        override suspend fun requestPermissionsToOS(permissions: ArrayList<String>): Map<String, Boolean> {
            // An empty list returns an empty map without touching current or the OS.
            if (permissions.isEmpty()) {
                return mapOf()
            }

            // Runs on the main thread, where the activity's result callback also arrives.
            return withContext(Dispatchers.Main) {
                val weakThis = WeakReference<ByManual?>(this@ByManual)
                current = weakThis

                try {
                    suspendCancellableCoroutine<Map<String, Boolean>> { cont ->
                        val requestCode = Random.nextInt(0xffff)
                        // Pairs the names and flags reported by the OS by position, not the
                        // requested list; for example, [CAMERA] with [true] gives {CAMERA=true}.
                        pendingCallbacks[requestCode] = { permissions, results ->
                            cont.resume(
                                permissions.zip(results).toMap(),
                            )
                            pendingCallbacks.remove(requestCode)
                        }

                        cont.invokeOnCancellation {
                            pendingCallbacks.remove(requestCode)
                        }

                        ActivityCompat.requestPermissions(
                            activity,
                            permissions.toTypedArray(),
                            requestCode,
                        )
                    }
                } finally {
                    // NonCancellable lets the cleanup run even if the caller was cancelled.
                    // Clearing the same object stored in current makes current.get() return null
                    // for any later result.
                    withContext(NonCancellable) {
                        weakThis.clear()
                    }
                }
            }
        }
    }
}
