/*
 * Turns the lifecycle's cached purchase query results into a restore result delivered through the
 * params callback. A null cache reports PurchaseUnavailable. Otherwise the first entry with a
 * non-OK response code decides the error state, and only when every entry is OK are the purchases
 * of all entries flattened into Google receipts.
 */
package membership.google

import billing.PurchaseQueryResult
import com.android.billingclient.api.BillingClient
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipt
import kr.co.sysavan.pinkfongid.membership.data.IAPReceiptData
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.RestoreParams

internal class CachedPurchaseHistoryCoroutine(
    private val helper: GoogleBillingHelper,
    private val params: RestoreParams.Google,
) {
    suspend fun invokeSuspend() {
        val map = helper.lifecycle.cachedQueryPurchaseHistory()
        if (map == null) {
            params.callback?.invoke(
                Result.error(
                    State.PurchaseUnavailable
                )
            )
        } else {
            // Only the first non-OK entry in map iteration order is reported, and later errors are
            // ignored.
            var errResult: PurchaseQueryResult? = null
            for (queryResult in map.values) {
                if (queryResult.response.responseCode != BillingClient.BillingResponseCode.OK) {
                    errResult = queryResult
                    break
                }
            }
            params.callback?.invoke(
                if (errResult != null) {
                    Result.error(
                        state = GoogleBillingHelper.toState(responseCode = errResult.response.responseCode)
                    )
                } else {
                    // Entries whose purchases are null are dropped by filterNotNull, so a map with
                    // one entry holding two purchases and one null entry gives two receipts.
                    val receipts = map.map { entry ->
                        entry.value.purchases?.map {
                            // Only the first sku of each purchase is kept, and the map key of its
                            // entry goes into the receipt.
                            IAPReceipt.Google(
                                it.skus[0],
                                it.purchaseToken,
                                entry.key,
                                it.orderId,
                                it.purchaseTime,
                                it.developerPayload
                            )
                        }
                    }.filterNotNull()
                        .flatten()
                    Result.success(
                        value = IAPReceipts.Google(
                            receipts = IAPReceiptData.Google(
                                receipt = receipts
                            )
                        )
                    )
                }
            )
        }
    }
}
