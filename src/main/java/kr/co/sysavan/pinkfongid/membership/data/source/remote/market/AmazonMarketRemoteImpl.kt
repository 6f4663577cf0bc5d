/*
 * Adapts MarketManager's callback-based calls into the suspending functions of MarketRemote. Each
 * call builds a params object that carries a result listener and hands it to marketManager. The
 * call then suspends until that listener resumes the coroutine with the result it receives.
 * Exceptions raised while waiting are caught and returned as error results; restore reports every
 * such exception as State.HttpRequestTimeout. purchase and changePurchase both go through
 * purchaseInternal.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.market

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.sysavan.pinkfongid.membership.data.ConsumeResult
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.SkuDetail
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.MarketPurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.RestoreParams
import kr.co.sysavan.pinkfongid.membership.data.param.SkuDetailParams
import kr.co.sysavan.pinkfongid.membership.data.request.Request
import kr.co.sysavan.pinkfongid.membership.data.request.SkuDetailRequest
import market.MarketManager

internal class AmazonMarketRemoteImpl(private val marketManager: MarketManager) : MarketRemote {

    override suspend fun restore(): Result<IAPReceipts?> {
        return try {
            // The coroutine stays suspended until the listener fires; if the caller is cancelled
            // meanwhile, the CancellationException is caught below and reported as a timeout.
            suspendCancellableCoroutine {
                val builder = RestoreParams.Amazon.Builder()
                builder.setResultListener { result ->
                    it.resume(result)
                }
                builder.reset()
                val params = RestoreParams.Amazon(builder)
                marketManager.restore(params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.error(State.HttpRequestTimeout)
        }
    }

    override suspend fun <SD : Request> getSkuDetails(request: SD): Result<List<SkuDetail>?> {
        // Any other request type throws IllegalArgumentException here, before the try, so the
        // caller gets the exception instead of an error result.
        require(request is SkuDetailRequest.Amazon)
        return try {
            suspendCancellableCoroutine {
                val builder = SkuDetailParams.Amazon.Builder()
                builder.setSkus(request.skus)
                builder.setResultListener { result ->
                    it.resume(result)
                }
                val params = SkuDetailParams.Amazon(builder)
                marketManager.getSkuDetails(params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.error(exception = e)
        }
    }

    override suspend fun purchase(purchaseParams: PurchaseParams) = purchaseInternal(purchaseParams)

    override suspend fun changePurchase(purchaseParams: PurchaseParams) = purchaseInternal(purchaseParams)

    /**
     * Returns an error result with State.UnknownError without calling marketManager.
     */
    override suspend fun consume(token: String): Result<ConsumeResult?> {
        return Result.error(State.UnknownError)
    }

    suspend fun purchaseInternal(purchaseParams: PurchaseParams): Result<IAPReceipts?> {
        return try {
            suspendCancellableCoroutine {
                // Only the sku is taken from purchaseParams; the listener resumes the call with
                // whatever result MarketManager reports.
                val params = MarketPurchaseParams.Amazon(purchaseParams.sku) { result ->
                    it.resume(result)
                }
                marketManager.purchase(params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.error(exception = e)
        }
    }
}
