/*
 * Product-detail lookups per market: the skus to look up and the listener for their details, with
 * Google also naming the item type.
 */
package kr.co.sysavan.pinkfongid.membership.data.param

import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.SkuDetail

typealias SkuDetailsListener = (Result<List<SkuDetail>>) -> Unit

/**
 * Which products to look up in the market, with who gets their details.
 */
sealed class SkuDetailParams {
    class Google(builder: Builder) : SkuDetailParams() {
        val callback: SkuDetailsListener? = builder.listener
        val skus: List<String> = builder.skus
        /**
         * Defaults to "inapp"; subscription details need skuType("subs").
         */
        val skuType: String = builder.skuType

        class Builder {
            var listener: SkuDetailsListener? = null
            /**
             * Defaults to no skus until skus() is called.
             */
            var skus: List<String> = emptyList()
            var skuType: String = "inapp"

            fun listener(listener: SkuDetailsListener) = apply { this.listener = listener }

            fun skus(skus: List<String>) = apply { this.skus = skus }

            fun skuType(skuType: String) = apply { this.skuType = skuType }
        }
    }

    class Amazon(builder: Builder) : SkuDetailParams() {
        /**
         * The Amazon listener's list may be null; Google's may not.
         */
        val callback: ((Result<List<SkuDetail>?>) -> Unit)? = builder.listener
        val skus: List<String> = builder.skus

        class Builder {
            var listener: ((Result<List<SkuDetail>?>) -> Unit)? = null
            var skus: List<String> = emptyList()

            fun setSkus(skus: List<String>) = apply { this.skus = skus }

            fun setResultListener(listener: (Result<List<SkuDetail>?>) -> Unit) = apply { this.listener = listener }
        }
    }
}
