/*
 * Value signal naming the new PTT floor owner and whether it was revoked.
 */
package app.callstate

data class FloorOwnerUpdatedPttState(
    @JvmField val floorOwnerName: String,
    @JvmField val isRevoked: Boolean
) : Signal()
