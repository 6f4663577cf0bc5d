/*
 * Starts a patch run: it builds a version-config URL from the test-mode flag and the app's
 * version, optionally shows an update dialog on the main thread, then passes URL, dialog and
 * options to SSPatcher.patch. The finally block dismisses the stored dialog however patching ends.
 */
package app.patch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.sscore.SSCore
import kr.co.sysavan.sscore.TestMode
import kr.co.sysavan.sscore.showShortToast
import kr.co.sysavan.ssgamelib.R

suspend fun startPatchCoroutine(options: SSPatcher.Options) {
    SSPatcher.logger().log("startPatch", null)

    val isTestMode = TestMode.isActivated()
    if (isTestMode) {
        // Launched on the app scope, so the toast does not delay this coroutine.
        ApplicationHolder.appScope.launch(Dispatchers.Main) {
            showShortToast("TestMode Activated")
        }
    }
    val baseUrl = if (isTestMode) {
        "https://app.testservice.example/version/"
    } else {
        "https://fs.vendor.example/app/version/"
    }
    // Version name 1.4.0 with build number 27 gives baseUrl + "1.4.0_27".
    val configUrl = baseUrl + SSCore.versionName() + '_' + SSCore.buildNumber()

    // Stays null when showProgress is false, so patch and dismissUpdateDialog both receive null.
    var updateDialog: UpdateDialog? = null
    try {
        if (options.showProgress) {
            val message = ApplicationHolder.getApplication().getString(R.string.sspatcher_check_update)
            val dialog = withContext(Dispatchers.Main) {
                createUpdateDialog(options.activity, message)
            }
            updateDialog = withContext(Dispatchers.Main) {
                dialog.showAndAwait()
            }
        }

        SSPatcher.patch(configUrl, updateDialog, options)
    } finally {
        // Dismiss the dialog even if the coroutine was cancelled.
        withContext(NonCancellable) {
            dismissUpdateDialog(updateDialog)
        }
    }
}
