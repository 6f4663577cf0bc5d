/*
 * Wraps one ActivityResultRegistry entry per sign-in screen: each subclass fixes its registry key
 * and what to do with the returned ActivityResult. register creates launcher and must come before
 * any launch.
 */
package kr.co.sysavan.pinkfongid

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.LifecycleOwner
import auth.PinkfongID
import kr.co.sysavan.cocos2dx.common.AuthResultHandler
import kr.co.sysavan.cocos2dx.common.MembershipProxy

/**
 * The sign-in service's screens, started through the activity's result registry; register before
 * the activity starts.
 */
sealed class PinkfongIDActivityResultLauncher(private val registry: ActivityResultRegistry, private val key: String) {
    /**
     * Reading launcher before register throws UninitializedPropertyAccessException.
     */
    lateinit var launcher: ActivityResultLauncher<Intent>

    fun register(owner: LifecycleOwner) {
        // The distinct keys pid_login and pid_profile keep the two screens' results apart in the
        // shared registry.
        launcher = registry.register(key, owner, ActivityResultContracts.StartActivityForResult()) { onResult(it) }
    }

    protected abstract fun onResult(result: ActivityResult)

    /** The login screen: its answer goes to the game through AuthResultHandler. */
    class Login(registry: ActivityResultRegistry) : PinkfongIDActivityResultLauncher(registry, "pid_login") {
        override fun onResult(result: ActivityResult) {
            // PinkfongID turns the raw result code and intent into an auth result before the
            // game's handler sees it.
            AuthResultHandler(PinkfongID.authResult(result.resultCode, result.data))
        }
    }

    /** The profile screen: the user may have logged out there, so the game is told who is signed in. */
    class ShowProfile(registry: ActivityResultRegistry) : PinkfongIDActivityResultLauncher(registry, "pid_profile") {
        override fun onResult(result: ActivityResult) {
            // The result itself is ignored; only the current sign-in state matters here.
            MembershipProxy.checkAuthorized()
        }
    }
}
