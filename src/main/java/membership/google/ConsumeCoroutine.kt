/*
 * Consumes one purchase token and reports the outcome through the params callback. The consume
 * call goes through ConsumeResultCoroutine on Dispatchers.IO. A null result becomes
 * PurchaseUnavailable, and otherwise the response code is mapped to a State by
 * GoogleBillingHelper.toState.
 */
package membership.google

import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import kr.co.sysavan.pinkfongid.membership.data.ConsumeResult
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.ConsumeParams

internal class ConsumeCoroutine(private val helper: GoogleBillingHelper, private val params: ConsumeParams.Google) {
    suspend fun invokeSuspend() {
        // The consume call runs on Dispatchers.IO; the callback fires only after withContext
        // returns.
        val consumeResult = withContext(Dispatchers.IO) {
            ConsumeResultCoroutine(helper = helper, params = params).invokeSuspend()
        }
        params.callback?.invoke(
            if (consumeResult != null) {
                val state = GoogleBillingHelper.toState(consumeResult.response.responseCode)
                when (state) {
                    // A not-owned item is reported as success, carrying its token, response code
                    // and debug message, just like Ok.
                    State.Ok, State.GoogleItemNotOwned -> {
                        Result.success(
                            value = ConsumeResult.Google(
                                purchaseInfo = consumeResult.purchaseToken,
                                responseCode = consumeResult.response.responseCode,
                                responseMessage = consumeResult.response.debugMessage
                            )
                        )
                    }

                    else -> Result.error(
                        state,
                        null
                    )
                }
            } else {
                // A null result means nothing came back from the lifecycle, which is reported as
                // PurchaseUnavailable.
                Result.error(state = State.PurchaseUnavailable)
            }
        )
    }
}
