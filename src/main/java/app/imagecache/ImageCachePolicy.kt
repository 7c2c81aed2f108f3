package app.imagecache

/**
 * Whether an image request may read and write a cache (memory or disk); ImageRequestConverter
 * maps each value to the image loader's own cache policy.
 */
enum class ImageCachePolicy {
    ENABLED,
    READ_ONLY,
    WRITE_ONLY,
    DISABLED
}
