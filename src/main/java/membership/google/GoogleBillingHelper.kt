/*
 * Runs each Play Billing request in a coroutine on a main-thread scope and reports to the callback
 * or listener in the params, which may be null and then gets nothing. Restore and consume are
 * handed to their own coroutine objects, while sku details and purchase call the
 * BillingClientLifecycle directly. Every failing response code goes through toState, so callers
 * see a State instead of Billing codes.
 */
package membership.google

import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipt
import kr.co.sysavan.pinkfongid.membership.data.IAPReceiptData
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.SkuDetail
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.ConsumeParams
import kr.co.sysavan.pinkfongid.membership.data.param.MarketPurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.RestoreParams
import kr.co.sysavan.pinkfongid.membership.data.param.SkuDetailParams
import kr.co.sysavan.pinkfongid.membership_google.BillingClientLifecycle

/**
 * The Google market's manager: runs each call on Play Billing and gives its listener the result.
 */
class GoogleBillingHelper(val lifecycle: BillingClientLifecycle) {
    /**
     * MainScope runs every launched block on the main thread; the suspending Billing calls do the
     * waiting without blocking it.
     */
    private val scope = MainScope()

    fun restore(params: RestoreParams.Google) {
        scope.launch { CachedPurchaseHistoryCoroutine(this@GoogleBillingHelper, params).invokeSuspend() }
    }

    fun consume(params: ConsumeParams.Google) {
        scope.launch { ConsumeCoroutine(this@GoogleBillingHelper, params).invokeSuspend() }
    }

    fun loadSkuDetails(params: SkuDetailParams.Google) {
        scope.launch {
            val (response, details) = lifecycle.querySkuDetails(params.skus, params.skuType)
            params.callback?.invoke(
                if (response.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Only sku and price are kept from each Billing detail.
                    Result.success(details.map { SkuDetail(it.sku, it.price) })
                } else {
                    Result.error(toState(response.responseCode))
                }
            )
        }
    }

    /** Buys the product, acknowledges what was bought and gives the listener its receipts. */
    fun purchase(params: MarketPurchaseParams.Google) {
        scope.launch {
            // The subscription params class decides the sku type, which is also recorded in each
            // receipt.
            val type = if (params is MarketPurchaseParams.Google.Subs) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP
            val (response, details) = lifecycle.querySkuDetails(listOf(params.sku), type)
            // An empty details list ends the purchase before any billing flow opens, with the
            // state taken from the query's own response code.
            val detail = details.firstOrNull()
            if (detail == null) {
                params.listener?.invoke(Result.error(toState(response.responseCode)))
                return@launch
            }
            val result = lifecycle.launchBillingFlow(params.activity, detail)
            if (result.response.responseCode != BillingClient.BillingResponseCode.OK) {
                params.listener?.invoke(Result.error(toState(result.response.responseCode)))
                return@launch
            }
            val purchases = result.purchases.orEmpty()
            // Already acknowledged purchases are filtered out, and acknowledging is awaited before
            // any receipt is reported.
            AcknowledgePurchaseCoroutine(purchases.filter { !it.isAcknowledged }.map { it.purchaseToken }, lifecycle).invokeSuspend()
            val receipts = purchases.map {
                // Each receipt takes the first sku of its purchase.
                IAPReceipt.Google(it.skus[0], it.purchaseToken, type, it.orderId, it.purchaseTime, it.developerPayload)
            }
            params.listener?.invoke(Result.success(IAPReceipts.Google(IAPReceiptData.Google(receipts))))
        }
    }

    companion object {
        /** How long a market call is expected to take at most, as the logs report it. */
        const val TIMEOUT = 30_000L

        /**
         * Known codes map one to one; any other code, such as SERVICE_DISCONNECTED or
         * BILLING_UNAVAILABLE, becomes PurchaseUnavailable.
         */
        fun toState(responseCode: Int): State = when (responseCode) {
            BillingClient.BillingResponseCode.OK -> State.Ok
            BillingClient.BillingResponseCode.USER_CANCELED -> State.UserCanceled
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> State.GoogleItemAlreadyOwned
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> State.GoogleItemNotOwned
            else -> State.PurchaseUnavailable
        }
    }
}
