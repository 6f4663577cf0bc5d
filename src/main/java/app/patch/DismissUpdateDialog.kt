/*
 * Closes an update dialog from a coroutine on any thread, without the caller switching to the main
 * dispatcher.
 */
package app.patch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend inline fun dismissUpdateDialog(dialog: UpdateDialog?) {
    // A null dialog means nothing was shown, so there is nothing to dismiss.
    val dialog = dialog ?: return
    // The dialog is dismissed on the main thread.
    withContext(Dispatchers.Main) {
        dialog.dismiss()
    }
}
