/*
 * What the market returns for a consumed purchase; only Google Play has a case.
 */
package kr.co.sysavan.pinkfongid.membership.data

sealed class ConsumeResult {
    data class Google(val purchaseInfo: String, val responseCode: Int, val responseMessage: String) : ConsumeResult()
}
