package imagescale

/**
 * How an image request fits a loaded image into its target: FIT keeps it whole inside the target,
 * FILL covers the target (the image loader's request converter maps them by ordinal).
 */
enum class ScaleMode {
    FIT,
    FILL
}
