/*
 * Cancels the statistics session job and waits for it; returns null when no job exists.
 */
package kr.co.sysavan.sscore

import kotlinx.coroutines.cancelAndJoin

suspend fun cancelSessionJob(): Unit? = SSStatistics.sessionJob?.cancelAndJoin()
