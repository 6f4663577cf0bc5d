/*
 * Marks the interactive page's header as selected exactly while an account id is present.
 */
package app.observers

import androidx.lifecycle.Observer
import app.membership.product.MembershipProductFragment

/** The signed-in account (null when signed out): the header shows itself selected while one is. */
class AccountObserver(private val fragment: MembershipProductFragment) : Observer<String?> {
    override fun onChanged(value: String?) {
        fragment.headerView.isSelected = value != null
    }
}
