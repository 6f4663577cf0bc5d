/*
 * Wraps a suspending block's value, null included, as success, or any thrown Exception as an error
 * result.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote

import kr.co.sysavan.pinkfongid.membership.data.Result

suspend inline fun <reified T> loadRemote(crossinline block: suspend () -> T?): Result<T?> {
    return try {
        Result.success(block())
    } catch (e: Exception) {
        e.printStackTrace()
        Result.error(exception = e)
    }
}
