/*
 * Purchase records per market and their conversion to OwnedItem, the market-neutral form.
 */
package kr.co.sysavan.pinkfongid.membership.data

/** One purchase as the market reports it; type is the market's item type. */
sealed class IAPReceipt {
    data class Google(
        val sku: String,
        val purchaseToken: String,
        val type: String,
        val orderId: String?,
        val purchaseTime: Long,
        val developerPayload: String?,
    ) : IAPReceipt()

    data class Amazon(val sku: String, val receiptId: String, val type: String) : IAPReceipt()
}

sealed class IAPReceiptData {
    data class Google(val receipt: List<IAPReceipt.Google>) : IAPReceiptData()
}

/** The purchases a market call returned. */
sealed class IAPReceipts {
    abstract fun toOwnedItems(): List<OwnedItem>

    data class Google(val receipts: IAPReceiptData.Google) : IAPReceipts() {
        // Google's purchaseToken becomes the OwnedItem token.
        override fun toOwnedItems() = receipts.receipt.map { OwnedItem(it.sku, it.type, it.purchaseToken) }
    }

    data class Amazon(val receipts: List<IAPReceipt.Amazon>) : IAPReceipts() {
        /**
         * Amazon has no purchase token, so receiptId fills that slot: an Amazon receipt with sku
         * "a", type "subs" and receiptId "r1" becomes OwnedItem("a", "subs", "r1").
         */
        override fun toOwnedItems() = receipts.map { OwnedItem(it.sku, it.type, it.receiptId) }
    }
}
