/*
 * Holds the callback for a purchase sync; it is null when callback() was never called.
 */
package kr.co.sysavan.pinkfongid.membership.data.param

/**
 * Who gets the owned product ids once the purchases are synced with the market.
 */
class SyncParams(builder: Builder) {
    val callback: OwnedItemsCallback? = builder.callback

    class Builder {
        var callback: OwnedItemsCallback? = null

        fun callback(callback: OwnedItemsCallback) = apply { this.callback = callback }
    }
}
