/*
 * Hashes a file in 8 KB chunks, so a large file is never read into memory whole.
 */
package coroutine

import java.io.File
import java.security.MessageDigest

object FileMd5 {
    /** The file's MD5 as 32 lowercase hex digits; null when it cannot be read. */
    fun md5(file: File): String? = runCatching {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buf = ByteArray(8192)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                digest.update(buf, 0, n)
            }
        }
        // Each byte gives two hex digits; a negative byte such as -1 formats as "ff".
        digest.digest().joinToString("") { "%02x".format(it) }
    }.getOrNull()
}
