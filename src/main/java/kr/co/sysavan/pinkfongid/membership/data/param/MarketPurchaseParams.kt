/*
 * Parameter objects handed to the market manager for a purchase; Google's come from builders,
 * Amazon's straight from its constructor.
 */
package kr.co.sysavan.pinkfongid.membership.data.param

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Result

typealias ReceiptsListener = (Result<IAPReceipts>) -> Unit

/**
 * A purchase as the market manager runs it, with the listener that gets the market's receipts.
 */
sealed class MarketPurchaseParams {
    /**
     * The builder's values are copied at construction, so later builder changes do not reach the
     * built object.
     */
    sealed class Google(val activity: Activity, val sku: String, val listener: ReceiptsListener?) : MarketPurchaseParams() {
        class NonConsume(builder: Builder) : Google(builder.activity, builder.sku, builder.listener) {
            class Builder(val activity: Activity) : Google.Builder()
        }

        class Subs(builder: Builder) : Google(builder.activity, builder.sku, builder.listener) {
            /**
             * The sku of the plan being replaced; null when no plan is replaced.
             */
            val oldSku: String? = builder.oldSku

            class Builder(val activity: Activity) : Google.Builder() {
                var oldSku: String? = null

                fun oldSku(oldSku: String?) = apply { this.oldSku = oldSku }
            }
        }

        abstract class Builder {
            /**
             * Stays empty until sku() is called, so an unset builder yields an empty sku.
             */
            var sku: String = ""
            var listener: ReceiptsListener? = null

            fun sku(sku: String) = apply { this.sku = sku }

            fun listener(listener: ReceiptsListener) = apply { this.listener = listener }
        }
    }

    class Amazon(val sku: String, val listener: (Result<IAPReceipts?>) -> Unit) : MarketPurchaseParams()
}
