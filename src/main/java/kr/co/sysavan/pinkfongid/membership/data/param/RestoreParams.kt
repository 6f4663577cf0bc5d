/*
 * Restore requests per market: Google's carries only the receipts listener, Amazon's also whether
 * to restore from scratch.
 */
package kr.co.sysavan.pinkfongid.membership.data.param

import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Result

/**
 * A restore of the purchases the market knows, with who gets the receipts.
 */
sealed class RestoreParams {
    class Google(builder: Builder) : RestoreParams() {
        val callback: ReceiptsListener? = builder.listener

        class Builder {
            var listener: ReceiptsListener? = null

            fun listener(listener: ReceiptsListener) = apply { this.listener = listener }
        }
    }

    class Amazon(builder: Builder) : RestoreParams() {
        /**
         * Amazon's result may hold null receipts, unlike Google's ReceiptsListener.
         */
        val callback: ((Result<IAPReceipts?>) -> Unit)? = builder.listener
        /** Asks the market for every purchase, not only those since the last restore. */
        val reset: Boolean = builder.reset

        class Builder {
            var listener: ((Result<IAPReceipts?>) -> Unit)? = null
            var reset: Boolean = false

            fun setResultListener(listener: (Result<IAPReceipts?>) -> Unit) = apply { this.listener = listener }

            /**
             * reset can only be switched on; it stays false unless reset() is called.
             */
            fun reset() = apply { reset = true }
        }
    }
}
