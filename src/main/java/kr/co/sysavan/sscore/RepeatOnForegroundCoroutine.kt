/*
 * Adds the whole seconds since the foreground timer started to the stored session total, then
 * resets the timer.
 */
package kr.co.sysavan.sscore

import androidx.datastore.preferences.core.edit

internal suspend fun addForegroundTime(timer: ElapsedTimer) {
    SSStatistics.dataStore.edit {
        val elapsedSeconds = (System.currentTimeMillis() - timer.startTime).toFloat() / 1000.0f
        val totalSessionSeconds = it[SSStatistics.totalSessionSecondsKey]
        // Fractional seconds are truncated, so 2.7 s adds 2; a missing stored total counts as 0.
        val nextSeconds = (totalSessionSeconds ?: 0L) + elapsedSeconds.toInt()
        it[SSStatistics.totalSessionSecondsKey] = nextSeconds
    }
    SSStatistics.foregroundTimer.reset()
}
