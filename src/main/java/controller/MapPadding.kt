package controller

/** The padding, in pixels, the map of the current geolocation screen keeps free around its content. */
data class MapPadding(val padding: Int)
