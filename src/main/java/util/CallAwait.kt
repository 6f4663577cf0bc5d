/*
 * Suspends on an OkHttp call: the response or the IOException resumes the coroutine, and closing
 * the response is the caller's job.
 */
package util

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/** Runs the call and waits for its response; cancelling the coroutine cancels the call. */
suspend fun Call.await(): Response = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    // The cancel hook is registered before enqueueing, so a cancel at any point reaches the call.
    enqueue(object : Callback {
        override fun onResponse(call: Call, response: Response) = continuation.resume(response)

        override fun onFailure(call: Call, e: IOException) = continuation.resumeWithException(e)
    })
}
