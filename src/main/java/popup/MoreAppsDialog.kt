/*
 * Builds the dialog once at construction, so show can be called again on the same dialog. Only the
 * buttons run the callbacks, so dismissing by back or an outside tap runs neither.
 */
package popup

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import kr.co.sysavan.ssgamelib.R

/**
 * Asks before the app leaves for other apps' pages: confirming runs onConfirm, cancelling runs
 * onCancel (when given).
 */
class MoreAppsDialog(activity: Activity, private val onConfirm: () -> Unit, private val onCancel: (() -> Unit)?) {
    private val dialog = AlertDialog.Builder(activity)
        .setMessage(R.string.moreapps_confirm)
        .setPositiveButton(R.string.membership_confirm) { _, _ -> onConfirm() }
        .setNegativeButton(R.string.membership_cancel) { _, _ -> onCancel?.invoke() }
        .create()

    fun show() = dialog.show()
}
