/*
 * Fetches the interactive product page through ProductApiService using the fields of a
 * ProductRequest, and wraps the outcome in Result. Success holds the
 * ProductPageResponse.Interactive and error holds the thrown exception. Each log call sits in
 * runCatching so a logging failure cannot change that outcome.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.product.interactive

import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.ProductRequest
import kr.co.sysavan.pinkfongid.membership.data.request.Request
import kr.co.sysavan.pinkfongid.membership.data.response.ProductPageResponse
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductApiService
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductRemote
import kr.co.sysavan.sscore.SSLogger

internal class InteractiveProductRemoteImpl(
    private val api: ProductApiService
) : ProductRemote {
    override suspend fun <T : Request> getPage(request: T): Result<out ProductPageResponse> {
        // This check runs before the try, so a request that is not a ProductRequest throws
        // IllegalArgumentException to the caller rather than becoming Result.error. It also
        // smart-casts request for the field reads below.
        require(request is ProductRequest)
        // API failures become Result.error, and so does a response of another subtype, because its
        // cast throws ClassCastException.
        return try {
            runCatching {
                SSLogger.getLogger("Membership").debug("[Load page at Interactive] Pre-live : ${request.preLive}", null)
            }
            (api.getInteractivePage(
                request.token.membershipModel,
                request.token.ssToken,
                request.appName,
                request.storeName,
                request.country,
                request.language
            ) as ProductPageResponse.Interactive).let {
                runCatching {
                    SSLogger.getLogger("Membership").debug("[Load page at Interactive}] Response :\n$it", null)
                }
                Result.success(it)
            }
        } catch (e: Exception) {
            runCatching {
                SSLogger.getLogger("Membership").debug("[Load page at Interactive}] error. ${e.printStackTrace()}", null)
            }
            Result.error(exception = e)
        }
    }
}
