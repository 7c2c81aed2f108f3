/*
 * An immutable value holding three filter permission flags, with equals, hashCode and toString
 * defined over all three. copy builds a new instance from a source state and a bit mask that
 * chooses which flags come from the source and which from the arguments.
 */
package app.contacts5;

import app.util.debug.ValueMappers;

/**
 * UI model for three contact filter toggles.
 */
public final class ContactFilterUIState {
    public final boolean isOperationalStatusAllowed;
    public final boolean isUserAvailabilityAllowed;
    public final boolean isOnOffDutyAllowed;

    public ContactFilterUIState(boolean isOperationalStatusAllowed, boolean isUserAvailabilityAllowed, boolean isOnOffDutyAllowed) {
        this.isOperationalStatusAllowed = isOperationalStatusAllowed;
        this.isUserAvailabilityAllowed = isUserAvailabilityAllowed;
        this.isOnOffDutyAllowed = isOnOffDutyAllowed;
    }

    /**
     * Bit 1 keeps isOperationalStatusAllowed from the source, bit 2 keeps
     * isUserAvailabilityAllowed and bit 4 keeps isOnOffDutyAllowed. A clear bit takes the argument
     * instead. Example: mask 5 with z2 = true keeps the first and third flags and sets the second
     * to true.
     */
    public static ContactFilterUIState copy(ContactFilterUIState contactFilterUIState, boolean z, boolean z2, boolean z3, int i) {
        if ((i & 1) != 0) {
            z = contactFilterUIState.isOperationalStatusAllowed;
        }
        if ((i & 2) != 0) {
            z2 = contactFilterUIState.isUserAvailabilityAllowed;
        }
        if ((i & 4) != 0) {
            z3 = contactFilterUIState.isOnOffDutyAllowed;
        }
        // Dereferences the source, so a null source throws NullPointerException even with mask 0,
        // when no field was read.
        contactFilterUIState.getClass();
        return new ContactFilterUIState(z, z2, z3);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ContactFilterUIState)) {
            return false;
        }
        ContactFilterUIState contactFilterUIState = (ContactFilterUIState) obj;
        if (this.isOperationalStatusAllowed != contactFilterUIState.isOperationalStatusAllowed) {
            return false;
        }
        if (this.isUserAvailabilityAllowed != contactFilterUIState.isUserAvailabilityAllowed) {
            return false;
        }
        return this.isOnOffDutyAllowed == contactFilterUIState.isOnOffDutyAllowed;
    }

    /**
     * Combines all three flags, so states that are equal under equals also hash alike.
     * Boolean.hashCode gives 1231 for true and 1237 for false.
     */
    public final int hashCode() {
        return Boolean.hashCode(this.isOnOffDutyAllowed) + ValueMappers.hashBoolInt(Boolean.hashCode(this.isOperationalStatusAllowed) * 31, 31, this.isUserAvailabilityAllowed);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("ContactFilterUIState(isOperationalStatusAllowed=");
        sb.append(this.isOperationalStatusAllowed);
        sb.append(", isUserAvailabilityAllowed=");
        sb.append(this.isUserAvailabilityAllowed);
        sb.append(", isOnOffDutyAllowed=");
        return sb.append(this.isOnOffDutyAllowed).append(")").toString();
    }
}
