/*
 * Reads the test-mode flag from the inter-process data provider.
 */
package kr.co.sysavan.sscore

internal suspend fun readTestModeActivation(): Boolean = SSInterProcessDataProvider.isTestModeActivated()
