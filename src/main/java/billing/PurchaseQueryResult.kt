package billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/** The market's answer to a purchase query or a billing flow. */
class PurchaseQueryResult(val response: BillingResult, val purchases: List<Purchase>?)
