/*
 * Performs the two product-page GETs and parses their bodies into ProductPageResponse. Both share
 * get, which builds the URL from the manifest base, adds app, store, country and language as query
 * parameters, and sends the membership model and token as headers.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.product

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.sysavan.pinkfongid.membership.data.response.ProductPageResponse
import kr.co.sysavan.sscore.ApplicationHolder
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONObject

/**
 * The product API, under the membership server (the manifest's "membership.server_url"):
 * GET product/interactive and product/ptv, with the user's membership model and token as headers.
 */
class ProductApiService {
    suspend fun getInteractivePage(membershipModel: String, ssToken: String, appName: String, storeName: String, country: String, language: String): ProductPageResponse =
        ProductPageResponse.Interactive(get("interactive", membershipModel, ssToken, appName, storeName, country, language))

    suspend fun getPtvPage(membershipModel: String, ssToken: String, appName: String, storeName: String, country: String, language: String): ProductPageResponse =
        ProductPageResponse.Ptv(get("ptv", membershipModel, ssToken, appName, storeName, country, language))

    private suspend fun get(page: String, membershipModel: String, ssToken: String, appName: String, storeName: String, country: String, language: String) =
        withContext(Dispatchers.IO) {
            // Joined by plain concatenation, so the base must end with a slash: a base ending in
            // "/api/" gives ".../api/product/ptv". A missing key turns the base into "null", and
            // toHttpUrl then throws.
            val url = (ApplicationHolder.metaData.getString("membership.server_url") + "product/" + page).toHttpUrl().newBuilder()
                .addQueryParameter("app", appName).addQueryParameter("store", storeName)
                .addQueryParameter("country", country).addQueryParameter("language", language).build()
            val request = Request.Builder().url(url).header("Membership-Model", membershipModel).header("SS-Token", ssToken).build()
            // use closes the response even when the check or the parse throws.
            ApplicationHolder.providers.httpClient.newCall(request).execute().use {
                // Any non-2xx code throws IllegalStateException with a message such as "HTTP 404".
                check(it.isSuccessful) { "HTTP ${it.code}" }
                JSONObject(it.body!!.string())
            }
        }
}
