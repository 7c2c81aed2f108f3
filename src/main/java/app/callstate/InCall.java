/*
 * Call state carrying two flags, reconnecting and on hold. Equality and hashing use both flags, so
 * two instances with the same flags are interchangeable as set members or map keys.
 */
package app.callstate;


public final class InCall
        extends CallState {

    public final boolean reconnecting;
    public final boolean onHold;

    public InCall(boolean reconnecting, boolean onHold) {
        this.reconnecting = reconnecting;
        this.onHold = onHold;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof InCall)) return false;
        InCall inCall = (InCall) other;
        if (this.reconnecting != inCall.reconnecting) {
            return false;
        }
        return this.onHold == inCall.onHold;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so reconnecting true and onHold
        // false hash to 1231*31+1237 = 39398.
        int hash = Boolean.hashCode(this.reconnecting);
        hash = hash * 31 + Boolean.hashCode(this.onHold);
        return hash;
    }

    @Override
    public final String toString() {
        // The printed labels isReconnecting and isOnHold differ from the field names.
        return new StringBuilder("InCall(isReconnecting=" + this.reconnecting + ", isOnHold=").append(this.onHold).append(")").toString();
    }
}
