/*
 * Turns PurchaseEvent values into UI; show is shared by both product pages, and each page passes a
 * function that builds its own PurchaseAction for a request.
 */
package app.membership.event

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import app.support.ToastHelper
import kr.co.sysavan.pinkfongid.membership.data.request.PurchaseRequest
import kr.co.sysavan.ssgamelib.R
import membership.product.ui.ProductFragment
import membership.product.ui.ProductViewModel.PurchaseEvent
import membership.product.ui.PurchaseAction

/** The TV page's purchase events. */
class PurchaseEventObserver(private val fragment: ProductFragment) : Observer<PurchaseEvent> {
    /**
     * The purchase function only builds the action; show invokes that action only when the user
     * confirms, so an event alone buys nothing.
     */
    override fun onChanged(value: PurchaseEvent) = show(fragment.requireContext(), value) { PurchaseAction(fragment, it) }

    companion object {
        /** A confirmation asks before the purchase (purchase runs it), a message is a toast. */
        @JvmStatic
        fun show(context: Context, event: PurchaseEvent, purchase: (PurchaseRequest) -> () -> Any?) {
            when (event) {
                is PurchaseEvent.Message -> ToastHelper.showMessage(context, event.text)
                is PurchaseEvent.Confirm -> {
                    val product = event.request.product
                    // The request's own notice, when present, replaces the standard text built
                    // from the product's title and store price; the cancel button only closes the
                    // dialog.
                    AlertDialog.Builder(context)
                        .setMessage(event.request.notice ?: context.getString(R.string.membership_confirm_purchase, product.title, product.storeDetails?.price))
                        .setPositiveButton(R.string.membership_confirm) { _, _ -> purchase(event.request)() }
                        .setNegativeButton(R.string.membership_cancel, null)
                        .show()
                }
            }
        }
    }
}
