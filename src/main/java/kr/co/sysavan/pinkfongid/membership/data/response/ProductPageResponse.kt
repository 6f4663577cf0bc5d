/*
 * Parses the product API's JSON page; each subclass builds its own Product kind from the products
 * array.
 */
package kr.co.sysavan.pinkfongid.membership.data.response

import kr.co.sysavan.pinkfongid.membership.data.Product
import org.json.JSONObject

/** The product API's page: its notices and products. */
sealed class ProductPageResponse(json: JSONObject) {
    /**
     * notices are optional: a missing array gives an empty list.
     */
    val notices: List<String> = json.optJSONArray("notices")?.let { a -> List(a.length()) { a.getString(it) } }.orEmpty()
    abstract val products: List<Product>

    class Interactive(json: JSONObject) : ProductPageResponse(json) {
        // getJSONArray throws JSONException if products is missing, failing the whole page.
        override val products = json.getJSONArray("products").let { a -> List(a.length()) { Product.Interactive(a.getJSONObject(it)) } }
    }

    class Ptv(json: JSONObject) : ProductPageResponse(json) {
        override val products = json.getJSONArray("products").let { a -> List(a.length()) { Product.Ptv(a.getJSONObject(it)) } }
    }

    override fun toString() = "notices=$notices, products=${products.map { it.productId }}"
}
