/*
 * Lets the interactive page reuse PurchaseEventObserver.show, passing a PurchaseAction built for
 * this fragment so that confirmed purchases run from it.
 */
package app.membership.product

import androidx.lifecycle.Observer
import app.membership.event.PurchaseEventObserver
import membership.product.ui.ProductViewModel.PurchaseEvent

/** The interactive page's purchase events, shown as on the TV page. */
class PurchaseResultObserver(private val fragment: MembershipProductFragment) : Observer<PurchaseEvent> {
    override fun onChanged(value: PurchaseEvent) = PurchaseEventObserver.show(fragment.requireContext(), value) { PurchaseAction(fragment, it) }
}
