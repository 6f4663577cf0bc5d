/*
 * Reads and writes a file with up to three tries, waiting 100 ms after each IOException. Other
 * exceptions are not caught.
 */
package kr.co.sysavan.sscore

import java.io.File
import java.io.IOException
import kotlinx.coroutines.delay

private const val RETRY_COUNT = 3
private const val RETRY_DELAY_MS = 100L

/** The file's text, tried a few times; null when it is missing or cannot be read. */
internal suspend fun File.readTextWithRetryAsync(): String? {
    repeat(RETRY_COUNT) {
        // Checked on every try, so a file deleted between tries ends the read with null at once.
        if (!exists()) return null
        try {
            return readText()
        } catch (e: IOException) {
            delay(RETRY_DELAY_MS)
        }
    }
    return null
}

/** Writes the text, tried a few times; false when every try failed. */
internal suspend fun File.writeTextWithRetryAsync(text: String): Boolean {
    repeat(RETRY_COUNT) {
        try {
            writeText(text)
            return true
        } catch (e: IOException) {
            delay(RETRY_DELAY_MS)
        }
    }
    return false
}
