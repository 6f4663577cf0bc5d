/*
 * Hands the send step to SSStatistics.repeatOnForeground and suspends until that returns.
 */
package kr.co.sysavan.sscore

suspend fun send() {
    SSStatistics.repeatOnForeground()
}
