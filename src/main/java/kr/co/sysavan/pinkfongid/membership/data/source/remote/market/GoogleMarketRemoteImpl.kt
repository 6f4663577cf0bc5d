/*
 * Turns each Google market operation (restore, product-detail lookup, subscription purchase,
 * non-consumable purchase and consumption) from a GoogleBillingHelper callback into one suspend
 * call that returns a Result. Each method logs a start line and builds a params object whose
 * listener logs the result and resumes the suspended coroutine. It then passes that object to the
 * helper and waits. restore, getSkuDetails, purchaseNonConsume and consume catch any Exception
 * raised while waiting and return an HttpRequestTimeout error; purchaseSubs has no catch, so its
 * exceptions reach the caller. Every log call is wrapped in runCatching so a logger failure cannot
 * break the market call.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.market

import membership.google.GoogleBillingHelper
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.sysavan.pinkfongid.membership.data.ConsumeResult
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.SkuDetail
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.ConsumeParams
import kr.co.sysavan.pinkfongid.membership.data.param.MarketPurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.RestoreParams
import kr.co.sysavan.pinkfongid.membership.data.param.SkuDetailParams
import kr.co.sysavan.pinkfongid.membership.data.request.Request
import kr.co.sysavan.pinkfongid.membership.data.request.SkuDetailRequest
import kr.co.sysavan.sscore.SSLogger

/**
 * Adapts GoogleBillingHelper's listener-based Google market calls to suspend functions returning Result.
 * Each call resumes once with whatever the listener delivers.
 */
class GoogleMarketRemoteImpl(
    private val marketManager: GoogleBillingHelper
) : MarketRemote {
    override suspend fun restore(): Result<IAPReceipts> {
        runCatching { SSLogger.getLogger("Membership").log("[Restore from market] start", null) }
        return try {
            // No timeout is applied in this method; the coroutine stays suspended until the
            // listener resumes it or the caller cancels it.
            suspendCancellableCoroutine<Result<IAPReceipts>> { continuation ->
                marketManager.restore(
                    params = RestoreParams.Google(
                        RestoreParams.Google.Builder().apply {
                            listener { result ->
                                runCatching {
                                    SSLogger.getLogger("Membership")
                                        .log("[Restore from market] result :$result", null)
                                }
                                // The listener's Result, success or error, is returned unchanged;
                                // the listener must fire only once, because resuming a
                                // continuation a second time throws IllegalStateException.
                                continuation.resume(result)
                            }
                        }
                    )
                )
            }
        } catch (e: Exception) {
            // Any failure while waiting for the market is reported as a request time-out.
            e.printStackTrace()
            runCatching {
                SSLogger.getLogger("Membership")
                    .log("[Restore from market] time out! ${GoogleBillingHelper.TIMEOUT}", null)
            }
            // Cancelling the caller's coroutine raises CancellationException, which is an
            // Exception, so a cancelled restore also ends here and returns a time-out error
            // instead of propagating the cancellation.
            Result.error(State.HttpRequestTimeout)
        }
    }

    override suspend fun <T : Request> getSkuDetails(request: T): Result<List<SkuDetail>> {
        // The check sits outside the try, so a non-Google request throws IllegalArgumentException
        // to the caller before anything is logged; it is not turned into a time-out.
        require(request is SkuDetailRequest.Google)

        runCatching { SSLogger.getLogger("Membership").log("[Load sku details] start", null) }
        return try {
            suspendCancellableCoroutine<Result<List<SkuDetail>>> { continuation ->
                marketManager.loadSkuDetails(
                    SkuDetailParams.Google(
                        SkuDetailParams.Google.Builder().apply {
                            listener { result ->
                                runCatching {
                                    SSLogger.getLogger("Membership")
                                        .log("[Load sku details] result : $result", null)
                                }
                                // The listener is registered before the skus and sku type are set;
                                // the builder holds all three until the params object is built.
                                continuation.resume(result)
                            }
                            // The sku list and type come straight from the request and are not
                            // checked here, so an empty list is passed to the helper as it is.
                            skus(request.skus)
                            skuType(request.skuType)
                        }
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching {
                SSLogger.getLogger("Membership")
                    .log("[Load sku details] time out! ${GoogleBillingHelper.TIMEOUT}", null)
            }
            Result.error(State.HttpRequestTimeout)
        }
    }

    override suspend fun purchaseSubs(params: PurchaseParams): Result<IAPReceipts> {
        // A wrong params type throws IllegalArgumentException here, before logging.
        require(params is PurchaseParams.Google.Subs)

        runCatching { SSLogger.getLogger("Membership").log("[Purchase subs] start", null) }

        // Unlike the other operations there is no try here, so cancellation and any exception
        // thrown by the helper propagate to the caller instead of becoming an HttpRequestTimeout
        // result.
        return suspendCancellableCoroutine { continuation ->
            marketManager.purchase(
                params = MarketPurchaseParams.Google.Subs(
                    MarketPurchaseParams.Google.Subs.Builder(params.activity).apply {
                        listener { result ->
                            runCatching {
                                SSLogger.getLogger("Membership")
                                    .log("[Purchase subs] result :$result", null)
                            }
                            continuation.resume(result)
                        }
                        sku(params.sku)
                        // oldSku is forwarded together with sku, exactly as PurchaseParams holds
                        // it.
                        oldSku(params.oldSku)
                    }
                )
            )
        }
    }

    override suspend fun purchase(params: PurchaseParams): Result<IAPReceipts> {
        // The require narrows params to GoogleInApp; within that type only NonConsume is handled,
        // and any other subtype throws NotImplementedError, which is an Error and is not caught in
        // this class.
        require(params is PurchaseParams.Google.GoogleInApp)

        return when (params) {
            is PurchaseParams.Google.NonConsume -> purchaseNonConsume(params)
            else -> throw NotImplementedError()
        }
    }

    /**
     * This method is public but not an override, so callers can reach it directly with NonConsume
     * params and skip the type checks done in purchase.
     */
    suspend fun purchaseNonConsume(
        params: PurchaseParams.Google.NonConsume,
    ): Result<IAPReceipts> {
        runCatching { SSLogger.getLogger("Membership").log("[Purchase nc-item] start", null) }
        return try {
            suspendCancellableCoroutine<Result<IAPReceipts>> { continuation ->
                marketManager.purchase(
                    params = MarketPurchaseParams.Google.NonConsume(
                        MarketPurchaseParams.Google.NonConsume.Builder(
                            activity = params.activity
                        ).apply {
                            listener { result ->
                                runCatching {
                                    SSLogger.getLogger("Membership")
                                        .log("[Purchase nc-item] result : $result", null)
                                }
                                continuation.resume(result)
                            }
                            sku(params.sku)
                        }
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching {
                SSLogger.getLogger("Membership")
                    .log("[Purchase nc-item] time out! ${GoogleBillingHelper.TIMEOUT}", null)
            }
            Result.error(State.HttpRequestTimeout)
        }
    }

    override suspend fun consume(sku: String): Result<ConsumeResult> {
        // The sku appears in the start and result log lines so that concurrent consume calls can
        // be told apart; the time-out line below does not include it.
        runCatching { SSLogger.getLogger("Membership").log("[Consume] $sku start", null) }
        return try {
            suspendCancellableCoroutine<Result<ConsumeResult>> { continuation ->
                marketManager.consume(
                    params = ConsumeParams.Google(
                        ConsumeParams.Google.Builder(sku).apply {
                            listener { result ->
                                runCatching {
                                    SSLogger.getLogger("Membership")
                                        .log("[Consume] $sku result : $result", null)
                                }
                                continuation.resume(result)
                            }
                        }
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching {
                SSLogger.getLogger("Membership")
                    .log("[Consume] time out! ${GoogleBillingHelper.TIMEOUT}", null)
            }
            // A failed consume returns the same HttpRequestTimeout state as the other operations,
            // typed as Result<ConsumeResult>.
            Result.error(State.HttpRequestTimeout)
        }
    }
}
