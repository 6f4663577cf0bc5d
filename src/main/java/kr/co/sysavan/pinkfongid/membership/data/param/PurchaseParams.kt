/*
 * Purchase requests from the membership layer, each carrying the sku and the callback that
 * receives owned product ids. Google variants are built through Builders that take the Activity up
 * front; NonConsume is the in-app case, and Subs adds the plan being replaced.
 */
package kr.co.sysavan.pinkfongid.membership.data.param

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.data.Result

typealias OwnedItemsCallback = (Result<List<String>>) -> Unit

/**
 * What to buy, and who gets the owned product ids afterwards.
 */
sealed class PurchaseParams(val sku: String, val callback: OwnedItemsCallback?) {
    sealed class Google(val activity: Activity, sku: String, callback: OwnedItemsCallback?) :
        PurchaseParams(sku, callback) {

        sealed class GoogleInApp(activity: Activity, sku: String, callback: OwnedItemsCallback?) :
            Google(activity, sku, callback)

        class NonConsume(builder: Builder) : GoogleInApp(builder.activity, builder.productId, builder.callback) {
            class Builder(activity: Activity) : Google.Builder(activity)
        }

        class Subs(builder: Builder) : Google(builder.activity, builder.productId, builder.callback) {
            val oldSku: String? = builder.oldSku

            class Builder(activity: Activity) : Google.Builder(activity) {
                /**
                 * oldSku has no fluent setter: it is set by property assignment and otherwise
                 * stays null.
                 */
                var oldSku: String? = null
            }
        }

        abstract class Builder(val activity: Activity) {
            /**
             * productId becomes the built object's sku; left unset it is empty.
             */
            var productId: String = ""
            var callback: OwnedItemsCallback? = null

            fun productId(productId: String) = apply { this.productId = productId }

            fun callback(callback: OwnedItemsCallback) = apply { this.callback = callback }
        }
    }

    class Amazon(productId: String, callback: OwnedItemsCallback?) : PurchaseParams(productId, callback)
}
