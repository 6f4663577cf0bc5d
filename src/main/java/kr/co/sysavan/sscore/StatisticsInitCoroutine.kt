package kr.co.sysavan.sscore

import androidx.datastore.preferences.protobuf.k1_2
import androidx.lifecycle.LifecycleOwner

/**
 * The launch happens in initLaunch, which stores its job in sessionJob.
 */
suspend fun SSStatistics.init(owner: LifecycleOwner) {
    k1_2.c(owner) { initLaunch() }
}
