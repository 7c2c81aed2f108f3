package app.data.entity

data class GeoLocationDataEntity(
    @JvmField val timestamp: Long,
    @JvmField val userData: String,
    @JvmField val status: String,
    @JvmField val type: Int
) {
    /** The row id, null until the row is stored; outside the constructor, so not part of equality. */
    @JvmField
    var id: Long? = null

    /**
     * Being outside the constructor, lastUpdate never affects equality, and copy() drops it back
     * to null.
     */
    var lastUpdate: Long? = null
}
