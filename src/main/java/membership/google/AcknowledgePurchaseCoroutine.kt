package membership.google

import android.text.TextUtils
import billing.AcknowledgeCall
import billing.AcknowledgeListener
import billing.AcknowledgeParams
import billing.BillingResponse
import billing.BillingResponses
import billing.DeferredFactory
import billing.ListenerTimeout
import kr.co.sysavan.pinkfongid.membership_google.BillingClientLifecycle
import kr.co.sysavan.sscore.SSLogger
import logging.BillingLog

/**
 * Acknowledges the tokens one at a time and waits for each result before starting the next.
 */
internal class AcknowledgePurchaseCoroutine(
    private val purchaseTokens: List<String>,
    private val lifecycle: BillingClientLifecycle,
) {
    private suspend fun invokeSuspend() {
        val currentLifecycle = this.lifecycle
        for (purchaseToken in purchaseTokens) {
            if (purchaseToken == null) {
                throw IllegalArgumentException("Purchase token must be set")
            }
            val acknowledgePurchaseParams = AcknowledgeParams()
            acknowledgePurchaseParams.purchaseToken = purchaseToken
            // Logging failures are swallowed so they never stop the acknowledge loop.
            runCatching {
                SSLogger.Loggers.of("Membership").log(
                    "acknowledge params : ${acknowledgePurchaseParams.purchaseToken}",
                    null
                )
            }
            val client = currentLifecycle.billingClient
            // The result arrives either right away or through the listener once the request finishes.
            val deferred = DeferredFactory.create()
            val listener = AcknowledgeListener(deferred)
            // Exactly one branch completes the deferred here; when d(...) returns non-null,
            // completion is left to the listener, so the await below suspends until it reports.
            if (!client.a()) {
                deferred.complete(BillingResponses.disconnected)
            } else if (TextUtils.isEmpty(acknowledgePurchaseParams.purchaseToken)) {
                BillingLog.log("BillingClient", "Please provide a valid purchase token.")
                deferred.complete(BillingResponses.invalidToken)
            } else if (!client.k) {
                deferred.complete(BillingResponses.unsupported)
            } else if (client.d(
                    AcknowledgeCall(client, acknowledgePurchaseParams, listener),
                    30000L,
                    ListenerTimeout(0, listener),
                    client.b()
                ) == null
            ) {
                deferred.complete(client.c())
            }
            // A failed acknowledge is only logged; the loop still goes on to the next token.
            val ackResult: BillingResponse = deferred.await()
            runCatching {
                SSLogger.Loggers.of("Membership").log(
                    "ack result : ${ackResult.responseCode} / ${ackResult.debugMessage}",
                    null
                )
            }
        }
    }
}
