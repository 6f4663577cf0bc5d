/*
 * Small OkHttp and JSON shorthands; in putAll a repeated key keeps its last value.
 */
package support

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

fun OkHttpClient.newGetCall(url: String): Call = newCall(Request.Builder().url(url).build())

fun JSONObject.putAll(vararg pairs: Pair<String, Any?>) {
    for ((key, value) in pairs) put(key, value)
}
