/*
 * Signal that the PTT floor is taken, keyed by a required identifier with an optional owner
 * contact and revoked flag. Equality, hashing and text form are hand-written and also cover
 * isGuest, which sits outside the constructor.
 */
package app.callstate

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

class FloorTakenPttState(@JvmField val identifier: String, @JvmField val floorOwner: STWSingleContact?, @JvmField val isRevoked: Boolean?) : Signal() {

    /**
     * Not a constructor parameter and set only to null here, so every instance holds the same
     * value for it.
     */
    @JvmField
    val isGuest: Boolean? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FloorTakenPttState) return false

        if (identifier != other.identifier) return false
        if (floorOwner != other.floorOwner) return false
        if (isRevoked != other.isRevoked) return false
        if (isGuest != other.isGuest) return false

        return true
    }

    override fun hashCode(): Int {
        var result = identifier.hashCode()
        // Nullable fields add 0 when null, matching equals, where two nulls count as equal.
        result = 31 * result + (floorOwner?.hashCode() ?: 0)
        result = 31 * result + (isRevoked?.hashCode() ?: 0)
        result = 31 * result + (isGuest?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FloorTakenPttState(identifier=$identifier, floorOwner=$floorOwner, isRevoked=$isRevoked, isGuest=$isGuest)"
    }
}
