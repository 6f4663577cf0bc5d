/*
 * Builds OkHttp calls for JSON posts; a call is only created here, so the caller executes or
 * enqueues it and closes the response.
 */
package app.support

import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object HttpUtil {
    /** A call that posts the JSON text to the URL. */
    @JvmStatic
    fun postJson(client: OkHttpClient, url: String, json: String): Call =
        client.newCall(
            Request.Builder().url(url).post(json.toRequestBody("application/json; charset=utf-8".toMediaType())).build()
        )
}
