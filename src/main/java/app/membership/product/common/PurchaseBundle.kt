/*
 * Pairs a product with the sign-in state; its status is filled in later.
 */
package app.membership.product.common

import kr.co.sysavan.pinkfongid.membership.data.Product

/** A product as the page lists it: whether a user is signed in, and what the user can do with it. */
class PurchaseBundle(val product: Product, val isLoggedIn: Boolean) {
    /**
     * Stays None until a StatusResolver's result is assigned.
     */
    var status: StatusResolver.Status = StatusResolver.Status.None
}
