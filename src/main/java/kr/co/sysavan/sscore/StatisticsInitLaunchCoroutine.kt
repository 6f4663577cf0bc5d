/*
 * Starts send in the given scope and stores its job so cancelSessionJob can cancel it.
 */
package kr.co.sysavan.sscore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.initLaunch() {
    SSStatistics.sessionJob = launch {
        send()
    }
}
