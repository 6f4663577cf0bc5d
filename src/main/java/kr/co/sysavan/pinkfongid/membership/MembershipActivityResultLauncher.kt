/*
 * Groups the registry-based launcher for the membership page with the handler that runs when that
 * page returns. register must run before launch, because launch uses the lateinit launcher.
 */
package kr.co.sysavan.pinkfongid.membership

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.LifecycleOwner
import app.callbacks.CompositeCallback
import kr.co.sysavan.cocos2dx.common.SyncOwnedItemsAction
import kr.co.sysavan.sscore.ApplicationHolder

class MembershipActivityResultLauncher {
    /**
     * The membership page (MembershipActivity). When it closes, resultHandler runs: the owned items
     * are synced again.
     */
    class MembershipPage(private val registry: ActivityResultRegistry) {
        @JvmField
        val resultHandler = ResultHandler(SyncOwnedItemsAction)
        private lateinit var launcher: ActivityResultLauncher<Intent>

        fun register(owner: LifecycleOwner) {
            launcher = registry.register("membership_page", owner, ActivityResultContracts.StartActivityForResult(), CompositeCallback(this))
        }

        fun launch(extras: Bundle?) {
            val app = ApplicationHolder.sharedApplication
            // The activity is named by a string resolved in the application's package, so renaming
            // MembershipActivity breaks this launch without a compile error.
            val intent = Intent().setClassName(app, "kr.co.sysavan.pinkfongid.membership.MembershipActivity")
            // Null extras leave the intent without extras.
            extras?.let { intent.putExtras(it) }
            launcher.launch(intent)
        }
    }

    class ResultHandler(private val action: () -> Unit) {
        /**
         * Runs the action on every call; here that is SyncOwnedItemsAction.
         */
        fun handle() = action()
    }
}
