/*
 * Ties a permission requester built on an activity result registry to the activity that owns it.
 */
package kr.co.sysavan.sspermission

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultRegistry

/**
 * An activity's way of asking for permissions through its ActivityResultRegistry. register must
 * run before the activity is created, so that the launcher is registered in its onCreate.
 */
class SSPermissionActivityResultDelegate(registry: ActivityResultRegistry) {
    internal val requester = PermissionRequester.ByActivityResultLauncher(registry)

    /** The activity this delegate was registered with. */
    lateinit var context: Context
        private set

    fun register(activity: ComponentActivity) {
        context = activity
        // From here on, the requester observes the activity's lifecycle. context can only be set
        // here, and reading it before register throws.
        activity.lifecycle.addObserver(requester)
    }
}
