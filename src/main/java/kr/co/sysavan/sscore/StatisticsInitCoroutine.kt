/*
 * Runs initLaunch each time the owner reaches STARTED; repeatOnLifecycle cancels that scope when
 * the owner drops below STARTED.
 */
package kr.co.sysavan.sscore

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

suspend fun SSStatistics.init(owner: LifecycleOwner) {
    owner.repeatOnLifecycle(Lifecycle.State.STARTED) { initLaunch() }
}
