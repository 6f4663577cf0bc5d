/*
 * Wraps the Play Billing client so each request is one suspend call: connect makes sure the client
 * is ready, and the request's callback resumes the waiting coroutine with the result. Purchases
 * work differently, because the market reports them to the client's listener rather than to the
 * call. launchBillingFlow leaves a deferred in flowResult, and onPurchasesUpdated completes it.
 * When the market cannot be reached, calls return null or a SERVICE_UNAVAILABLE result instead of
 * throwing.
 */
package kr.co.sysavan.pinkfongid.membership_google

import android.app.Activity
import android.content.Context
import billing.PurchaseQueryResult
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The result of consuming one purchase, with the token the market reports for it.
 */
class ConsumeQueryResult(val response: BillingResult, val purchaseToken: String)

/**
 * Play Billing's client as suspend calls. Each call connects first when the client is not ready.
 */
class BillingClientLifecycle(context: Context) : PurchasesUpdatedListener {
    /**
     * The deferred of the latest purchase screen. Completing it twice has no effect, so only the
     * first report counts.
     */
    private var flowResult: CompletableDeferred<PurchaseQueryResult>? = null
    val billingClient: BillingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()

    /**
     * If the client is already ready, this returns true without a new connection; otherwise it
     * waits for setup. The isActive checks stop a later disconnect, or a callback after
     * cancellation, from resuming the continuation a second time, which would throw.
     */
    private suspend fun connect(): Boolean = billingClient.isReady || suspendCancellableCoroutine { continuation ->
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (continuation.isActive) continuation.resume(result.responseCode == BillingClient.BillingResponseCode.OK)
            }

            override fun onBillingServiceDisconnected() {
                if (continuation.isActive) continuation.resume(false)
            }
        })
    }

    /** The purchases owned now, by item type; null when the market cannot be reached. */
    suspend fun cachedQueryPurchaseHistory(): Map<String, PurchaseQueryResult>? {
        if (!connect()) return null
        // Runs in order: SUBS is asked only after INAPP answers. The map holds one result per
        // type, keyed by the type string, even when that result reports a failure.
        return listOf(BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS).associateWith { type ->
            suspendCancellableCoroutine { continuation ->
                billingClient.queryPurchasesAsync(type) { result, purchases ->
                    continuation.resume(PurchaseQueryResult(result, purchases))
                }
            }
        }
    }

    suspend fun querySkuDetails(skus: List<String>, skuType: String): Pair<BillingResult, List<SkuDetails>> {
        // The market's own code for "not reachable", so callers handle it like any other failed
        // response.
        if (!connect()) return BillingResult(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) to emptyList()
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build()
        return suspendCancellableCoroutine { continuation ->
            billingClient.querySkuDetailsAsync(params) { result, details -> continuation.resume(result to details.orEmpty()) }
        }
    }

    /** Runs the market's purchase screen and waits for the purchases it reports. */
    suspend fun launchBillingFlow(activity: Activity, details: SkuDetails): PurchaseQueryResult {
        // Stored before the screen is launched, so a report that arrives during the launch finds
        // it.
        val deferred = CompletableDeferred<PurchaseQueryResult>().also { flowResult = it }
        val result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build())
        // A screen that failed to open never reports purchases, so the deferred is completed here
        // with none; otherwise await would never return.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) deferred.complete(PurchaseQueryResult(result, null))
        return deferred.await()
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // Every report, whatever its source, completes the latest deferred if it is still open;
        // otherwise the report is dropped. If no flow has started, nothing happens.
        flowResult?.complete(PurchaseQueryResult(result, purchases))
    }

    /**
     * Null when not connected. Otherwise returns the market's result of using up the purchase,
     * which lets the item be bought again.
     */
    suspend fun consumePurchase(purchaseToken: String): ConsumeQueryResult? {
        if (!connect()) return null
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        return suspendCancellableCoroutine { continuation ->
            billingClient.consumeAsync(params) { result, token -> continuation.resume(ConsumeQueryResult(result, token)) }
        }
    }
}
