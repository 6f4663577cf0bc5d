/*
 * Turns AlertDialogHelper's callback-style dialog into one suspending call: the two buttons and
 * the cancel listener each resume the same coroutine with a Boolean.
 */
package app.dialog

import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Shows the dialog on the main thread and waits for the user: the chosen button's listener runs,
 * and true is returned only when that listener returns true. Cancelling runs cancelListener and
 * returns false.
 */
suspend fun AlertDialogHelper.showAndAwait(): Boolean = withContext(Dispatchers.Main) {
    suspendCancellableCoroutine { cont ->
        builder.setNegativeButton(negativeText) { _, _ -> cont.resume(negativeListener() == true) }
        builder.setPositiveButton(positiveText) { _, _ -> cont.resume(positiveListener() == true) }
        builder.setOnCancelListener {
            cancelListener()
            cont.resume(false)
        }
        val dialog = builder.show()
        // Registered after show, since the dialog exists only then; cancelling the waiting
        // coroutine dismisses the dialog instead of leaving it on screen.
        cont.invokeOnCancellation { dialog.dismiss() }
    }
}
