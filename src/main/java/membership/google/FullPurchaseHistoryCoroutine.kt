/*
 * Fetches the full purchase history through QueryResultCoroutine on Dispatchers.IO and reports it
 * through the params callback, either as Google receipts or as an error. Any entry with a non-OK
 * response code turns the whole result into an error. Otherwise the JSON of each history record is
 * read for product ids, token, purchase time and developer payload.
 */
package membership.google

import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipt
import kr.co.sysavan.pinkfongid.membership.data.IAPReceiptData
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.param.RestoreParams

internal class FullPurchaseHistoryCoroutine(
    private val helper: GoogleBillingHelper,
    private val params: RestoreParams.Google,
) {
    private suspend fun invokeSuspend() {
        val map = withContext(Dispatchers.IO) {
            QueryResultCoroutine(helper = helper).invokeSuspend()
        }
        // All non-OK entries are collected, but only the first one decides the reported state.
        val errors = map.values.filter {
            val responseCode = it.response.responseCode
            responseCode != BillingClient.BillingResponseCode.OK
        }
        params.callback?.invoke(
            if (errors.isEmpty()) {
                // Each map entry contributes its records in map order, an entry with null records
                // contributes an empty list, and the lists are flattened into one receipt list.
                Result.success(
                    value = IAPReceipts.Google(
                        receipts = IAPReceiptData.Google(
                            receipt = map.map { entry ->
                                entry.value.records?.map {
                                    // Product ids are stored either as an array or as a single id.
                                    val skus = ArrayList<String>()
                                    // A productIds array takes precedence over a single productId.
                                    // If productIds is present but is not an array, skus stays
                                    // empty.
                                    if (it.c.has("productIds")) {
                                        val productIds = it.c.optJSONArray("productIds")
                                        if (productIds != null) {
                                            for (i in 0 until productIds.length()) {
                                                skus.add(productIds.optString(i))
                                            }
                                        }
                                    } else if (it.c.has("productId")) {
                                        skus.add(it.c.optString("productId"))
                                    }
                                    // The token is read from "token", falling back to
                                    // "purchaseToken" when that key is absent. The order id is
                                    // passed as null, and the map key of the entry fills the same
                                    // slot that the cached path fills with its key.
                                    IAPReceipt.Google(
                                        skus[0],
                                        it.c.optString(
                                            "token",
                                            it.c.optString("purchaseToken")
                                        ),
                                        entry.key,
                                        null,
                                        it.c.optLong("purchaseTime"),
                                        it.c.optString("developerPayload")
                                    )
                                } ?: emptyList()
                            }.flatten()
                        )
                    )
                )
            } else {
                // With two failing entries, the state comes from the first one's response code
                // alone.
                Result.error(
                    state = GoogleBillingHelper.toState(errors[0].response.responseCode)
                )
            }
        )
    }
}
