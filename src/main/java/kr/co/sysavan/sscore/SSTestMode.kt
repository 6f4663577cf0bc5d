/*
 * Reads the test-mode flag synchronously, blocking the calling thread until the read completes.
 */
package kr.co.sysavan.sscore

import kotlinx.coroutines.runBlocking

fun isActivated(): Boolean {
    return runBlocking {
        readTestModeActivation()
    }
}
