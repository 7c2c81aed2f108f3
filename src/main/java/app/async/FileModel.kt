/*
 * Value type for a file's size, name, MIME type and path, with equality and hashing over all four
 * fields so instances behave as map keys and set entries.
 */
package app.async

class FileModel(val size: Long, val fileName: String, val mimeType: String?, val path: String?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is FileModel) return false

        if (fileName != other.fileName) return false
        if (mimeType != other.mimeType) return false
        if (size != other.size) return false
        if (path != other.path) return false

        return true
    }

    /**
     * Uses the same fields as equals, null parts counting as 0, so equal models always hash alike.
     */
    override fun hashCode(): Int {
        var result = fileName.hashCode()
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + size.hashCode()
        result = 31 * result + (path?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FileModel(fileName=$fileName, mimeType=$mimeType, size=$size, path=$path)"
    }
}
