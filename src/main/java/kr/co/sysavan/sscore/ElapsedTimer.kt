/*
 * A wall-clock timer in milliseconds, read through elapsedSeconds and isExpired.
 */
package kr.co.sysavan.sscore

/**
 * Measures the time since it was started or reset. A timer made not started counts as expired.
 */
class ElapsedTimer(started: Boolean) {
    var startTime: Long = if (started) System.currentTimeMillis() else 0L
        private set

    fun reset() {
        startTime = System.currentTimeMillis()
    }

    /**
     * Whole seconds, truncated: 2999 ms gives 2.
     */
    fun elapsedSeconds(): Long = (System.currentTimeMillis() - startTime) / 1000

    /**
     * Seconds of 1.5 means 1500 ms. A timer never started stays expired until reset.
     */
    fun isExpired(seconds: Float): Boolean =
        startTime == 0L || System.currentTimeMillis() - startTime >= (seconds * 1000).toLong()
}
