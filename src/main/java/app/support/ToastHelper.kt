/*
 * Shows short toasts from text or from a string resource id; each call makes a new Toast, so
 * repeated calls queue repeated toasts.
 */
package app.support

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

object ToastHelper {
    @JvmStatic
    fun showMessage(context: Context, message: CharSequence) =
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

    @JvmStatic
    fun showMessageRes(context: Context, @StringRes message: Int) =
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
