/*
 * Requests for reading a product page and for confirming a purchase.
 */
package kr.co.sysavan.pinkfongid.membership.data.request

import kr.co.sysavan.pinkfongid.membership.data.Product

/**
 * The membership page's products for this app, store and locale, as the user given by the token
 * sees them (both empty when signed out).
 */
class ProductRequest(
    val token: Token,
    val appName: String,
    val storeName: String,
    val country: String,
    val language: String,
    val preLive: Boolean,
) : Request {
    class Token(val membershipModel: String, val ssToken: String)
}

/** A purchase the user is asked to confirm: the product, the plan it replaces, a notice to show. */
class PurchaseRequest(val product: Product, val oldSku: String?, val notice: String?) : Request
