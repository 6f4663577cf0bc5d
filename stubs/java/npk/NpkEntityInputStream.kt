// Stand-in for the NPK package reader's entity stream (npk.*, not served): reads one entity's bytes
// from the package file.
package npk

import java.io.InputStream

class NpkEntityInputStream(private val entity: NpkEntity) : InputStream() {
    private var position = 0L

    override fun read(): Int {
        val one = ByteArray(1)
        return if (read(one, 0, 1) == -1) -1 else one[0].toInt() and 0xFF
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        val left = entity.getSize() - position
        if (left <= 0) return -1
        entity.file.seek(entity.offset + position)
        val read = entity.file.read(buffer, offset, minOf(length.toLong(), left).toInt())
        if (read > 0) position += read
        return read
    }

    override fun skip(n: Long): Long {
        val skipped = n.coerceIn(0, maxOf(0, entity.getSize() - position))
        position += skipped
        return skipped
    }
}
