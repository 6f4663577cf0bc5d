/*
 * Implemented per product type T; the adapter reads the resulting Status to choose the line shown
 * under each product.
 */
package app.membership.product.common

import kr.co.sysavan.pinkfongid.membership.data.Product

/** Decides what the user can do with a product, given the subscriptions held. */
interface StatusResolver<T : Product> {
    fun resolveStatus(bundle: PurchaseBundle, subscriptions: ArrayList<T>): Status

    sealed class Status {
        /** Nothing to offer (no store details, or a case the page does not sell). */
        object None : Status()

        /**
         * Can be bought with nothing to tell the user; the adapter shows no status line for it.
         */
        object Available : Status()

        /** Can be bought once the user has read the message. */
        class Purchasable(val message: String) : Status()

        /** Cannot be bought, for the reason given. */
        class Unpurchasable(val message: String) : Status()
    }
}
