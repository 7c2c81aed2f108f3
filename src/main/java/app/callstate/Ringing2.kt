/*
 * Ringing call state with caller name, optional transferor name, and reconnecting and isCallIn
 * flags, compared by value.
 */
package app.callstate

class Ringing2(@JvmField val transferorName: String?, @JvmField val isReconnecting: Boolean, @JvmField val callerName: String, @JvmField val isCallIn: Boolean) :
    CallState() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Ringing2) return false

        if (transferorName != other.transferorName) return false
        if (callerName != other.callerName) return false
        if (isReconnecting != other.isReconnecting) return false
        if (isCallIn != other.isCallIn) return false

        return true
    }

    override fun hashCode(): Int {
        // A null transferorName adds 0; the other fields fold in with factor 31, covering exactly
        // the fields equals compares.
        var result = transferorName?.hashCode() ?: 0
        result = 31 * result + callerName.hashCode()
        result = 31 * result + isReconnecting.hashCode()
        result = 31 * result + isCallIn.hashCode()
        return result
    }

    override fun toString(): String {
        // The text starts with Ringing, not the class name, so logs show this state as Ringing.
        return "Ringing(transferorName=$transferorName, callerName=$callerName, isReconnecting=$isReconnecting, isCallIn=$isCallIn)"
    }
}
