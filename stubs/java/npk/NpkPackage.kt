// Stand-in for the NPK package reader (npk.*, outside code that is not served): reads a plain
// package file made of entries one after another, each an int name length, the UTF-8 name, a long
// data length and the data (big-endian, as DataOutputStream writes them). The keys that the real
// reader decrypts with are taken and not used: this format stores the bytes as they are.
package npk

import java.io.File
import java.io.RandomAccessFile

object NpkPackage {
    /** Opens the named entity of the package, or gives null when the package has no such entity. */
    @JvmStatic
    fun openEntity(file: File, name: String, keys: Array<Int>): NpkEntity? {
        val input = RandomAccessFile(file, "r")
        while (input.filePointer < input.length()) {
            val entityName = ByteArray(input.readInt()).also { input.readFully(it) }.toString(Charsets.UTF_8)
            val size = input.readLong()
            if (entityName == name) return NpkEntity(input, input.filePointer, size)
            input.seek(input.filePointer + size)
        }
        input.close()
        return null
    }
}
