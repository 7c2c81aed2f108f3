/*
 * Holds a video state and an optional file path; two instances are equal only when they share the
 * same state instance and have equal paths.
 */
package app.details

class STWVideoDetails(
    val state: VideoState,
    val filePath: String?,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is STWVideoDetails) return false

        if (state !== other.state) return false
        if (filePath != other.filePath) return false

        return true
    }

    override fun hashCode(): Int {
        var result: Int = state.hashCode()
        // A null path adds 0, so the hash is then 31 times the state hash.
        result = 31 * result + (filePath?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "STWVideoDetails(state=$state, filePath=$filePath)"
    }
}
