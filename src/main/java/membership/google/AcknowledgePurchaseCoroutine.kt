/*
 * Acknowledges each purchase token in list order through the billing client held by the lifecycle,
 * suspending until one acknowledgement answers before sending the next. Each token is logged
 * before its request and its response code and debug message after it. A non-OK result is only
 * logged, so the loop goes on to the remaining tokens.
 */
package membership.google

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CompletableDeferred
import kr.co.sysavan.pinkfongid.membership_google.BillingClientLifecycle
import kr.co.sysavan.sscore.SSLogger

internal class AcknowledgePurchaseCoroutine(
    private val purchaseTokens: List<String>,
    private val lifecycle: BillingClientLifecycle,
) {
    suspend fun invokeSuspend() {
        for (purchaseToken in purchaseTokens) {
            if (purchaseToken == null) {
                throw IllegalArgumentException("Purchase token must be set")
            }
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
            // runCatching keeps a logger failure from stopping the acknowledgement.
            runCatching {
                SSLogger.getLogger("Membership").log(
                    "acknowledge params : ${acknowledgePurchaseParams.purchaseToken}",
                    null
                )
            }
            val client = lifecycle.billingClient
            // The result arrives through the listener once the request finishes.
            val deferred = CompletableDeferred<BillingResult>()
            client.acknowledgePurchase(acknowledgePurchaseParams) { deferred.complete(it) }
            // Awaiting here makes the requests strictly sequential, so for three tokens the second
            // is sent only after the first result is logged.
            val ackResult: BillingResult = deferred.await()
            runCatching {
                SSLogger.getLogger("Membership").log(
                    "ack result : ${ackResult.responseCode} / ${ackResult.debugMessage}",
                    null
                )
            }
        }
    }
}
