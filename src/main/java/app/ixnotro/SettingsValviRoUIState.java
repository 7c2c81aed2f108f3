/*
 * Immutable four-flag state compared by value, with a mask-driven copy$default for replacing
 * chosen flags. The constructor, the mask bits, equals, hashCode and toString all use the order
 * protection, DradaVo detection, positive security, access blocked. The fields, by contrast, are
 * declared with access blocked first.
 */
package app.ixnotro;

import app.util.debug.ValueMappers;

public final class SettingsValviRoUIState {
    public final boolean isAccessBlockedToValviRo;
    public final boolean isValviRoProtectionAllowed;
    public final boolean isDradaVoDetectionAllowed;
    public final boolean isPositiveSecurityAllowed;

    /**
     * Positional order matters here: swapping two Boolean arguments still compiles, so callers
     * must follow this order.
     */
    public SettingsValviRoUIState(boolean isValviRoProtectionAllowed, boolean isDradaVoDetectionAllowed, boolean isPositiveSecurityAllowed, boolean isAccessBlockedToValviRo) {
        this.isValviRoProtectionAllowed = isValviRoProtectionAllowed;
        this.isDradaVoDetectionAllowed = isDradaVoDetectionAllowed;
        this.isPositiveSecurityAllowed = isPositiveSecurityAllowed;
        this.isAccessBlockedToValviRo = isAccessBlockedToValviRo;
    }

    /**
     * A set bit in mask keeps the existing field, and a clear bit takes the argument. For example,
     * mask 14 (8+4+2) replaces only isValviRoProtectionAllowed. Bit 1 maps to the first field,
     * bit 2 to the second, bit 4 to the third and bit 8 to the fourth.
     */
    public static SettingsValviRoUIState copy$default(SettingsValviRoUIState settingsValviRoUIState, boolean valviRoProtection, boolean dradaVoDetection, boolean positiveSecurity, boolean accessBlocked, int mask) {
        boolean newValviRoProtection = (mask & 1) != 0 ? settingsValviRoUIState.isValviRoProtectionAllowed : valviRoProtection;
        boolean newDradaVoDetection = (mask & 2) != 0 ? settingsValviRoUIState.isDradaVoDetectionAllowed : dradaVoDetection;
        boolean newPositiveSecurity = (mask & 4) != 0 ? settingsValviRoUIState.isPositiveSecurityAllowed : positiveSecurity;
        boolean newAccessBlocked = (mask & 8) != 0 ? settingsValviRoUIState.isAccessBlockedToValviRo : accessBlocked;
        // getClass on a null source throws NullPointerException, even with mask 0, where no field
        // was read above.
        settingsValviRoUIState.getClass();
        return new SettingsValviRoUIState(newValviRoProtection, newDradaVoDetection, newPositiveSecurity, newAccessBlocked);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SettingsValviRoUIState)) {
            return false;
        }
        SettingsValviRoUIState other = (SettingsValviRoUIState) obj;
        // All four flags must match, and a single difference makes the states unequal.
        if (this.isValviRoProtectionAllowed != other.isValviRoProtectionAllowed || this.isDradaVoDetectionAllowed != other.isDradaVoDetectionAllowed || this.isPositiveSecurityAllowed != other.isPositiveSecurityAllowed || this.isAccessBlockedToValviRo != other.isAccessBlockedToValviRo) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Uses the same four fields as equals, so equal states hash equally. The access-blocked
        // hash is added last, outside the hashBoolInt chain.
        return Boolean.hashCode(this.isAccessBlockedToValviRo) + ValueMappers.hashBoolInt(ValueMappers.hashBoolInt(Boolean.hashCode(this.isValviRoProtectionAllowed) * 31, 31, this.isDradaVoDetectionAllowed), 31, this.isPositiveSecurityAllowed);
    }

    @Override // java.lang.Object
    public final String toString() {
        // Lists the flags in constructor order, for example
        // SettingsValviRoUIState(isValviRoProtectionAllowed=true, isDradaVoDetectionAllowed=false,
        // isPositiveSecurityAllowed=false, isAccessBlockedToValviRo=false).
        StringBuilder sb = new StringBuilder("SettingsValviRoUIState(isValviRoProtectionAllowed=");
        sb.append(this.isValviRoProtectionAllowed);
        sb.append(", isDradaVoDetectionAllowed=");
        sb.append(this.isDradaVoDetectionAllowed);
        sb.append(", isPositiveSecurityAllowed=");
        sb.append(this.isPositiveSecurityAllowed);
        sb.append(", isAccessBlockedToValviRo=");
        return sb.append(this.isAccessBlockedToValviRo).append(")").toString();
    }
}
