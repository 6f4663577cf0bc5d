/*
 * Passes the params' purchase token to the lifecycle's consumePurchase and returns its result
 * unchanged.
 */
package membership.google

import kr.co.sysavan.pinkfongid.membership.data.param.ConsumeParams

internal class ConsumeResultCoroutine(
    private val helper: GoogleBillingHelper,
    private val params: ConsumeParams.Google,
) {
    suspend fun invokeSuspend() =
        helper.lifecycle.consumePurchase(params.purchaseToken)
}
