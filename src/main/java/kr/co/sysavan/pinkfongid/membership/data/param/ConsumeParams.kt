/*
 * Google consume request, built from a required token and an optional listener.
 */
package kr.co.sysavan.pinkfongid.membership.data.param

import kr.co.sysavan.pinkfongid.membership.data.ConsumeResult
import kr.co.sysavan.pinkfongid.membership.data.Result

/**
 * A purchase to consume, by its token, with who gets the result.
 */
sealed class ConsumeParams {
    class Google(builder: Builder) : ConsumeParams() {
        val purchaseToken: String = builder.purchaseToken
        /**
         * Null when listener() was never called, so the result then has no receiver.
         */
        val callback: ((Result<ConsumeResult>) -> Unit)? = builder.listener

        class Builder(val purchaseToken: String) {
            var listener: ((Result<ConsumeResult>) -> Unit)? = null

            fun listener(listener: (Result<ConsumeResult>) -> Unit) = apply { this.listener = listener }
        }
    }
}
