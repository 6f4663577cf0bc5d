/*
 * Shows each string that the page's message LiveData emits as a short toast, using the fragment's
 * context, so the fragment must still be attached.
 */
package app.membership.message

import androidx.lifecycle.Observer
import app.support.ToastHelper
import membership.product.ui.ProductFragment

/** The TV page's messages (the restore's outcome), as toasts. */
class MessageEventObserver(private val fragment: ProductFragment) : Observer<String> {
    override fun onChanged(value: String) = ToastHelper.showMessage(fragment.requireContext(), value)
}
