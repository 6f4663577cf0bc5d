/*
 * mutex, job and retryCount are the actor's state, and every request runs in scope.
 */
package kr.co.sysavan.sscore

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Runs one delayed job at a time in [scope]: a new request replaces the pending one (see
 * launchPendingSingleActor).
 */
class SSPendingSingleActor(val scope: CoroutineScope) {
    val mutex = Mutex()
    var job: Job? = null
    var retryCount = 0

    fun launch(
        retryCount: Int = 0,
        coroutineContext: CoroutineContext = EmptyCoroutineContext,
        delayTime: Long = 0L,
        job: suspend () -> Unit
    ) {
        // Returns at once, because the request is passed on inside a new coroutine of scope; if
        // scope is cancelled, the request is dropped. The defaults mean no retry, no extra context
        // and no delay.
        scope.launch { launchPendingSingleActor(retryCount, coroutineContext, delayTime, job) }
    }
}
