/*
 * isTriggered is called once for each tap on the hidden area.
 */
package app.membership.product.common

import android.os.SystemClock

/** The hidden area's trigger: 5 taps, each within a second of the one before. */
class VisibilityChecker {
    private var taps = 0
    private var lastTap = 0L

    /** Counts a tap; true on the tap that completes the series. */
    fun isTriggered(): Boolean {
        val now = SystemClock.uptimeMillis()
        // A gap of more than 1000 ms restarts the count at 1; e.g. taps 400 ms apart trigger on
        // the fifth tap.
        taps = if (now - lastTap <= 1000) taps + 1 else 1
        lastTap = now
        if (taps < 5) return false
        // Reset, so the next trigger needs five new taps.
        taps = 0
        return true
    }
}
