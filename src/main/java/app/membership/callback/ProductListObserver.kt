/*
 * Feeds each new product list from LiveData into the adapter of whichever fragment target is,
 * replacing the list shown.
 */
package app.membership.callback

import androidx.lifecycle.Observer
import app.membership.product.MembershipProductFragment
import app.membership.product.common.PurchaseBundle
import membership.product.ui.ProductFragment

/** The page's products into its list: kind 3 is the TV page (ProductFragment), others the interactive page. */
class ProductListObserver(private val kind: Int, private val target: Any) : Observer<List<PurchaseBundle>> {
    override fun onChanged(value: List<PurchaseBundle>) {
        // target must be the fragment type that kind names; otherwise the cast throws
        // ClassCastException.
        val adapter = if (kind == 3) (target as ProductFragment).productListAdapter else (target as MembershipProductFragment).productListAdapter
        adapter.submit(value)
    }
}
