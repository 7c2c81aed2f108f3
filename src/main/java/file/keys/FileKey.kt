/*
 * Key wrapper whose equality and hash code come only from the wrapped File.
 */
package file.keys

import java.io.File

class FileKey(
    val file: File
) {
    override fun equals(other: Any?): Boolean {
        if (other is FileKey)
            return file == other.file
        return false
    }

    override fun hashCode(): Int {
        return file.hashCode()
    }
}
