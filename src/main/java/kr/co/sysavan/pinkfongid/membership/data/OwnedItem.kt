/*
 * Market-neutral owned product, and a helper that lists product ids.
 */
package kr.co.sysavan.pinkfongid.membership.data

/**
 * A product the user owns, as the market's receipt gives it; type is the market's item type
 * ("inapp" or "subs").
 */
data class OwnedItem(val productId: String, val type: String, val purchaseToken: String) {
    fun isSubscription(): Boolean = type == "subs"
}

/**
 * Keeps order and duplicates in a new mutable list.
 */
fun List<OwnedItem>.toOwnedItemIds(): MutableList<String> = mapTo(ArrayList()) { it.productId }
