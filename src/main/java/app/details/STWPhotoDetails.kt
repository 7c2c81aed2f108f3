/*
 * Holds an optional photo file path, and bases equality, hash and text form on that path alone.
 */
package app.details

class STWPhotoDetails(
    val filePath: String?,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is STWPhotoDetails) return false

        if (filePath != other.filePath) return false

        return true
    }

    override fun hashCode(): Int {
        return filePath?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "STWPhotoDetails(filePath=$filePath)"
    }
}
