/*
 * One-method interface that loads a product page for a request; the out projection lets
 * implementations return a Result of either page subtype.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.product

import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.Request
import kr.co.sysavan.pinkfongid.membership.data.response.ProductPageResponse

/** A membership page's products, from the product API. */
interface ProductRemote {
    suspend fun <T : Request> getPage(request: T): Result<out ProductPageResponse>
}
