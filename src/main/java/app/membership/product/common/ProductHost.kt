/*
 * Lets a product page call back to the activity that hosts it.
 */
package app.membership.product.common

/** The activity hosting a product page: told when the page's hidden area was triggered. */
interface ProductHost {
    fun onHiddenAreaTriggered()
}
