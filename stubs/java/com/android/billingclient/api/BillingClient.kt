// Stand-in for Google Play Billing (com.android.billingclient:billing, not served): the members the
// membership code calls. It answers unpaid: a billing flow ends USER_CANCELED and no purchase is
// owned, unless a test's own call (payNextFlow) pays the next flow for a product.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class Purchase(val skus: ArrayList<String>, val purchaseToken: String, val orderId: String, val purchaseTime: Long, internal val type: String) {
    var isAcknowledged = false
        internal set
    val developerPayload = ""
}

class SkuDetails(val sku: String, val type: String, val price: String)

class SkuDetailsParams(val skusList: List<String>, val skuType: String) {
    class Builder {
        private var skus = emptyList<String>()
        private var type = BillingClient.SkuType.INAPP
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val skuDetails: SkuDetails) {
    class Builder {
        private lateinit var details: SkuDetails
        fun setSkuDetails(details: SkuDetails) = apply { this.details = details }
        fun build() = BillingFlowParams(details)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ConsumeParams(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = ConsumeParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) }

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener { fun onSkuDetailsResponse(result: BillingResult, details: List<SkuDetails>?) }

fun interface PurchasesResponseListener { fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>) }

fun interface AcknowledgePurchaseResponseListener { fun onAcknowledgePurchaseResponse(result: BillingResult) }

fun interface ConsumeResponseListener { fun onConsumeResponse(result: BillingResult, purchaseToken: String) }

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * Ignored here; in Play Billing, a build without this call throws
         * IllegalArgumentException.
         */
        fun enablePendingPurchases() = this
        /**
         * Without a listener this fails with a NullPointerException; Play Billing's builder throws
         * IllegalArgumentException instead.
         */
        fun build() = BillingClient(listener!!)
    }

    private val main = Handler(Looper.getMainLooper())
    var isReady = false
        private set

    fun startConnection(stateListener: BillingClientStateListener) {
        // Here the client is ready at once and setup always reports OK; Play Billing connects to
        // the Play Store service and can report an error or a disconnection.
        isReady = true
        main.post { stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, responseListener: SkuDetailsResponseListener) {
        // Any SKU gets details priced 1.00 here; Play Billing returns only the products set up for
        // the app.
        val details = params.skusList.map { SkuDetails(it, params.skuType, "1.00") }
        main.post { responseListener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), details) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val sku = params.skuDetails.sku
        main.post {
            when {
                owned.any { sku in it.skus } ->
                    listener.onPurchasesUpdated(BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null)
                paidSkus.remove(sku) -> {
                    val purchase = Purchase(arrayListOf(sku), "token-$sku", "GPA.$sku", System.currentTimeMillis(), params.skuDetails.type)
                    owned += purchase
                    listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase))
                }
                else -> listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
            }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun queryPurchasesAsync(skuType: String, responseListener: PurchasesResponseListener) {
        val purchases = owned.filter { it.type == skuType }
        main.post { responseListener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), purchases) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, responseListener: AcknowledgePurchaseResponseListener) {
        val purchase = owned.firstOrNull { it.purchaseToken == params.purchaseToken }
        purchase?.isAcknowledged = true
        val code = if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        main.post { responseListener.onAcknowledgePurchaseResponse(BillingResult(code)) }
    }

    fun consumeAsync(params: ConsumeParams, responseListener: ConsumeResponseListener) {
        val code = if (owned.removeAll { it.purchaseToken == params.purchaseToken }) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        main.post { responseListener.onConsumeResponse(BillingResult(code), params.purchaseToken) }
    }

    companion object {
        private val owned = mutableListOf<Purchase>()
        private val paidSkus = mutableSetOf<String>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        /** Test hook: the next billing flow for [sku] is paid, and the product is owned from then on. */
        @JvmStatic
        fun payNextFlow(sku: String) {
            paidSkus += sku
        }

        /** Test hook: nothing is owned or paid any more. */
        @JvmStatic
        fun reset() {
            owned.clear()
            paidSkus.clear()
        }
    }
}
