// Stand-in for the NPK package reader's entity (npk.*, not served): the place of one entity's
// bytes in the package file that NpkPackage.openEntity opened.
package npk

import java.io.Closeable
import java.io.RandomAccessFile

class NpkEntity internal constructor(
    internal val file: RandomAccessFile,
    internal val offset: Long,
    private val size: Long
) : Closeable {
    fun getSize(): Long = size

    override fun close() = file.close()
}
