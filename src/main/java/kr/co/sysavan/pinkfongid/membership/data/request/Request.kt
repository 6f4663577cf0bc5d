/*
 * Marker interface for the requests membership remotes take, together with the per-market sku
 * lookup and the login request.
 */
package kr.co.sysavan.pinkfongid.membership.data.request

import android.app.Activity

/** A request that a membership remote runs. */
interface Request

sealed class SkuDetailRequest : Request {
    class Google(val skus: List<String>, val skuType: String) : SkuDetailRequest()

    class Amazon(val skus: List<String>) : SkuDetailRequest()
}

class LoginRequest(val activity: Activity, val requestCode: Int) : Request
