package app.imagerequest

/**
 * A map of tags.
 */
data class Tags internal constructor(
    private val tags: Map<Class<*>, Any>
) {
    companion object {
        /**
         * Shared tag-less instance; equal to any Tags built from an empty map.
         */
        val EMPTY = Tags(emptyMap())
    }
}
