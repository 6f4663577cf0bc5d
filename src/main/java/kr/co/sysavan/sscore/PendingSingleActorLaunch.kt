/*
 * Runs a job after delayTime on the actor's scope, keeping at most one pending job by cancelling
 * and replacing the previous one under the mutex.
 */
package kr.co.sysavan.sscore

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal suspend fun SSPendingSingleActor.launchPendingSingleActor(
    retryCount: Int,
    coroutineContext: CoroutineContext,
    delayTime: Long,
    job: suspend () -> Unit
) {
    mutex.withLock {
        // Pending count 3, new count 1: the call is dropped; equal counts replace.
        if (this.job?.isActive == true && this.retryCount > retryCount) {
            // 이전 지연 요청 있는데, 재시도 횟수가 지연 요청보다 낮습니다. 취소합니다.
            return
        }
        this.job?.cancel()
        this.retryCount = retryCount
        this.job = scope.launch(coroutineContext) {
            delay(delayTime)
            job()
        }
    }
}
