/*
 * Suspends, checking every 100 ms, until the listener reports rendered.
 */
package kr.co.sysavan.exoplayer_npk

import kotlinx.coroutines.delay

suspend fun ExoPlayerHelper.WaitRenderedCheckListener.waitUntilRendered() {
    while (!this.rendered) {
        delay(100)
    }
}
