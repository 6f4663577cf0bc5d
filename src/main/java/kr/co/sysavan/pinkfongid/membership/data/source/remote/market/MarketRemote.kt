/*
 * Suspend interface over one market's billing.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.market

import kr.co.sysavan.pinkfongid.membership.data.ConsumeResult
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.SkuDetail
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.request.Request

/**
 * The market's billing as suspend calls. A market with no separate subscription or plan-change
 * flow buys those as any other product.
 */
interface MarketRemote {
    suspend fun restore(): Result<IAPReceipts?>

    /**
     * Generic over Request so each market can take its own SkuDetailRequest.
     */
    suspend fun <T : Request> getSkuDetails(request: T): Result<List<SkuDetail>?>

    suspend fun purchase(params: PurchaseParams): Result<IAPReceipts?>

    /**
     * Default chain: changePurchase calls purchaseSubs, which calls purchase, so a market
     * overriding only purchase covers all three.
     */
    suspend fun purchaseSubs(params: PurchaseParams): Result<IAPReceipts?> = purchase(params)

    suspend fun changePurchase(purchaseParams: PurchaseParams): Result<IAPReceipts?> = purchaseSubs(purchaseParams)

    suspend fun consume(token: String): Result<ConsumeResult?>
}
