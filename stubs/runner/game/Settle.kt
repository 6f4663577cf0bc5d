// Part of the test harness: lets the program run on, as tests wait for it.
package game

import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper, its clock moving with the time waited, until [done] or [millis]. */
fun settle(millis: Long = 3000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    do {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        if (done()) return
        Thread.sleep(10)
    } while (System.currentTimeMillis() < end)
}
