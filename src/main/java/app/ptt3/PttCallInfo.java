/*
 * Holds the broadcast, prearranged-group-deny-transmission and emergency flags of a call, plus a
 * mutable priority. equals, hashCode and toString use only the three flags. Because isEmergency
 * can be reassigned, changing it alters the hash of an object already stored in a hashed
 * collection.
 */
package app.ptt3;

public final class PttCallInfo {
    public final boolean isBroadcast;
    public final boolean isPrearrangedGroupDenyTransmission;
    public boolean isEmergency;

    /**
     * Neither constructor sets this, so it starts null; it takes no part in equals, hashCode or
     * toString.
     */
    public Integer priority;

    // bits 1 and 4 of i mark the broadcast and emergency flags as left at their defaults
    public PttCallInfo(int i, boolean broadcast, boolean emergency) {
        // A set bit overrides the argument. For example, i = 5 forces both broadcast and emergency
        // to false, while i = 0 keeps both arguments as passed.
        broadcast = (i & 1) != 0 ? false : broadcast;
        emergency = (i & 4) != 0 ? false : emergency;

        this.isBroadcast = broadcast;
        // This constructor always leaves the deny-transmission flag false.
        this.isPrearrangedGroupDenyTransmission = false;
        this.isEmergency = emergency;
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PttCallInfo)) return false;

        PttCallInfo that = (PttCallInfo) other;
        if (this.isBroadcast != that.isBroadcast) return false;
        if (this.isPrearrangedGroupDenyTransmission != that.isPrearrangedGroupDenyTransmission) return false;
        if (this.isEmergency != that.isEmergency) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the three flags in field order with the multiplier 31, matching the fields
        // compared in equals.
        int hash = Boolean.hashCode(this.isBroadcast) * 31;
        hash = (hash + Boolean.hashCode(this.isPrearrangedGroupDenyTransmission)) * 31;
        hash = hash + Boolean.hashCode(this.isEmergency);
        return hash;
    }

    @Override
    public String toString() {
        boolean a = this.isBroadcast;
        boolean b = this.isPrearrangedGroupDenyTransmission;
        boolean c = this.isEmergency;
        StringBuilder sb = new StringBuilder();
        sb.append("PttCallInfo(");
        sb.append("isBroadcast=").append(a);
        sb.append(", isPrearrangedGroupDenyTransmission=").append(b);
        sb.append(", isEmergency=").append(c);
        sb.append(")");
        return sb.toString();
    }

    public PttCallInfo(boolean isBroadcast, boolean isPrearrangedGroupDenyTransmission, boolean isEmergency) {
        this.isBroadcast = isBroadcast;
        this.isPrearrangedGroupDenyTransmission = isPrearrangedGroupDenyTransmission;
        this.isEmergency = isEmergency;
    }

}
