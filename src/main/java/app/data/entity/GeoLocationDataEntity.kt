package app.data.entity

data class GeoLocationDataEntity(
    val timestamp: Long,
    val user_data: String,
    val status: String,
    val type: Int
) {
    /**
     * Being outside the constructor, lastUpdate never affects equality, and copy() drops it back
     * to null.
     */
    var lastUpdate: Long? = null
}
