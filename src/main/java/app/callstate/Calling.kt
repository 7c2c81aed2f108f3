/*
 * Call state holding participant names plus forwarding and reconnecting flags. Equality, hashing
 * and text form are hand-written over all three fields, so two instances with equal values compare
 * equal.
 */
package app.callstate

class Calling(participantNames: String, @JvmField val isCallForwarded: Boolean, @JvmField val isReconnecting: Boolean) : CallState() {

    @JvmField val participantNames: String = participantNames

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Calling) return false

        if (isCallForwarded != other.isCallForwarded) return false
        if (isReconnecting != other.isReconnecting) return false
        if (participantNames != other.participantNames) return false

        return true
    }

    /**
     * Folds the two flag hashes and the names hash with factor 31, over the same fields equals
     * compares, so equal instances hash equally.
     */
    override fun hashCode(): Int {
        var result = isCallForwarded.hashCode()
        result = 31 * result + isReconnecting.hashCode()
        result = 31 * result + participantNames.hashCode()
        return result
    }

    override fun toString(): String {
        return "Calling(isCallForwarded=$isCallForwarded, isReconnecting=$isReconnecting, participantNames=$participantNames)"
    }
}
