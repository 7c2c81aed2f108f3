package app.scale

/**
 * Pairs the label with its length so both are carried together.
 */
data class MapScale(
    /** A label describing the map scale measurement. */
    val text: String,
    /** The length matching the map scale measurement. */
    val length: Float
)
