/*
 * Hosts a permission request for ByManual. On creation it runs the shared finishAction with itself
 * as receiver and then finishes. The OS result delivered here is passed, by request code, to the
 * callback of the requester that current points to.
 */
package kr.co.sysavan.sspermission

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class PermissionHelperActivity : AppCompatActivity() {

    companion object {
        var finishAction: (suspend AppCompatActivity.() -> Unit)? = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // A cleared current or an unknown request code drops the result without calling anything.
        PermissionRequester.ByManual.current.get()
            ?.pendingCallbacks
            ?.get(requestCode)
            ?.let { callback ->
                callback(permissions, grantResults.map { it == PackageManager.PERMISSION_GRANTED }.toTypedArray())
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
        )

        lifecycleScope.launch {
            // finish runs only after the action returns, so the activity stays open for the whole
            // pending request.
            finishAction?.invoke(this@PermissionHelperActivity)
            this@PermissionHelperActivity.finish()
        }
    }
}
