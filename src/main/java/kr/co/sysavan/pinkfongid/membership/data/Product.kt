/*
 * Parses one product entry of the product API; Ptv adds per-user plan flags for the TV page. Each
 * constructor reads its JSON at once, so a bad entry fails while the page response is built. The
 * top-level functions reduce a list of Ptv products to yes/no answers about all-services and TV
 * plans.
 */
package kr.co.sysavan.pinkfongid.membership.data

import org.json.JSONObject

/**
 * A product of the membership page as the product API lists it; storeDetails are the market's
 * details (price), set once the market has answered. type is the market's item type ("inapp" or
 * "subs").
 */
sealed class Product(json: JSONObject) {
    /**
     * Required: a missing product_id makes getString throw JSONException, failing the whole page
     * parse.
     */
    val productId: String = json.getString("product_id")
    /**
     * Falls back to the id when absent; {"product_id":"p1"} gives title "p1" and type "subs".
     */
    val title: String = json.optString("title", productId)
    val type: String = json.optString("type", "subs")
    /**
     * Null until a SkuDetail is assigned, so code showing a price must handle null.
     */
    var storeDetails: SkuDetail? = null

    /** A product of the interactive (app) page. */
    class Interactive(json: JSONObject) : Product(json)

    /**
     * A product of the TV page: a plan of the TV service alone (ptv subs) or of all services (total
     * subs), with its flags and who holds it, as the product API tells for the signed-in user.
     */
    class Ptv(json: JSONObject) : Product(json) {
        /**
         * optBoolean yields false for a missing key, so an absent flag reads as not set.
         */
        val isPtvSubs = json.optBoolean("is_ptv_subs")
        val isTotalSubs = json.optBoolean("is_total_subs")
        val isSubscribed = json.optBoolean("is_subscribed")
        val isSubscribedByCurrentPid = json.optBoolean("is_subscribed_by_current_pid")
        val isSubscribedByOtherPid = json.optBoolean("is_subscribed_by_other_pid")
        val isPurchasedByCurrentPid = json.optBoolean("is_purchased_by_current_pid")
        val isPurchasableNotice = json.optBoolean("is_purchasable_notice")
        val isPurchasableWarning = json.optBoolean("is_purchasable_warning")
        val isBlocked = json.optBoolean("is_blocked")
        val isSoldOut = json.optBoolean("is_sold_out")
        val isExpired = json.optBoolean("is_expired")
        val isHidden = json.optBoolean("is_hidden")
        val isRestricted = json.optBoolean("is_restricted")
        /**
         * A missing or empty message becomes null, so callers need to test only for null.
         */
        val statusMessage: String? = json.optString("status_message").ifEmpty { null }
        val isSubscribedPtvSubs: Boolean
            get() = isPtvSubs && isSubscribed

        /**
         * Reasons a purchase is refused, and below it notices that still allow one, each with its
         * user-facing text.
         */
        enum class UnPurchasableStatus(val reasonMessage: String) {
            AlreadySubsSubscribed("You already have this plan."),
            SubscribedPtvSubsByOtherPid("Another account has a TV plan on this device."),
            SubscribedPtvSubsByOtherPidAndRequireLogin("A TV plan is held by an account: sign in with it."),
            SubscribedTotalSubsByOtherPid("Another account has an all-services plan on this device."),
            SubscribedTotalSubsByOtherPidAndRequireLogin("An all-services plan is held by an account: sign in with it."),
        }

        enum class PurchasableStatus(val noticeMessage: String) {
            SubscribedTotalSubsByCurrentPidButCanPurchase("Your all-services plan already includes TV. Buy this plan anyway?"),
            RequireLoginWhenPurchaseTotalSubs("Sign in to keep an all-services plan on every device."),
        }
    }
}

/**
 * any is false on an empty list, so with no products every check here answers false. A total plan
 * with isSubscribed true but isSubscribedByCurrentPid false makes this true while
 * isTotalSubsSubscribedByCurrentPid stays false.
 */
fun hasSubscribedTotalSubs(subscriptions: List<Product.Ptv>) = subscriptions.any { it.isTotalSubs && it.isSubscribed }

fun isTotalSubsSubscribedByCurrentPid(subscriptions: List<Product.Ptv>) =
    subscriptions.any { it.isTotalSubs && it.isSubscribedByCurrentPid }

fun isTotalSubsSubscribedByOtherPid(subscriptions: List<Product.Ptv>) =
    subscriptions.any { it.isTotalSubs && it.isSubscribedByOtherPid }

fun isPtvSubsSubscribedByCurrentPid(subscriptions: List<Product.Ptv>) =
    subscriptions.any { it.isPtvSubs && it.isSubscribedByCurrentPid }

fun isPtvSubsSubscribedByOtherPid(subscriptions: List<Product.Ptv>) =
    subscriptions.any { it.isPtvSubs && it.isSubscribedByOtherPid }
