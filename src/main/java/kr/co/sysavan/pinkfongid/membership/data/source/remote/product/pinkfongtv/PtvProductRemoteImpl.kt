/*
 * Follows the same flow as the interactive source but for the PTV page. It reads token, app,
 * store, country and language from a ProductRequest, calls getPtvPage, and returns Result.success
 * with the ProductPageResponse.Ptv or Result.error with the caught exception. Logging is wrapped
 * in runCatching so it never affects the returned Result.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.product.pinkfongtv

import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.ProductRequest
import kr.co.sysavan.pinkfongid.membership.data.request.Request
import kr.co.sysavan.pinkfongid.membership.data.response.ProductPageResponse
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductApiService
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductRemote
import kr.co.sysavan.sscore.SSLogger

internal class PtvProductRemoteImpl(
    private val api: ProductApiService
) : ProductRemote {

    override suspend fun <T : Request> getPage(request: T): Result<out ProductPageResponse> {
        // This runs outside the try, so a request of any other type throws
        // IllegalArgumentException instead of returning an error Result.
        require(request is ProductRequest)
        // The cast to Ptv throws ClassCastException if the service returns another subtype, and
        // the catch converts that, like any API exception, into Result.error.
        return try {
            runCatching {
                SSLogger.getLogger("Membership").debug("[Load page at PTV] Pre-live : ${request.preLive}", null)
            }

            (api.getPtvPage(
                request.token.membershipModel,
                request.token.ssToken,
                request.appName,
                request.storeName,
                request.country,
                request.language
            ) as ProductPageResponse.Ptv).let {
                runCatching {
                    SSLogger.getLogger("Membership").debug("[Load page at PTV] Response :\n$it", null)
                }
                Result.success(it)
            }
        } catch (e: Exception) {
            runCatching {
                SSLogger.getLogger("Membership").debug("[Load page at PTV] error. ${e.printStackTrace()}", null)
            }
            Result.error(exception = e)
        }
    }
}
