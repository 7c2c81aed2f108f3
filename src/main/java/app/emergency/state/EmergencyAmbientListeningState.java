/*
 * Holds three public, mutable flags (onlyButton, isVisible and isAllowed) that equals and hashCode
 * compare by value. The static copy and the mask constructor each build a new instance from these
 * flags.
 */
package app.emergency.state;




public final class EmergencyAmbientListeningState extends EmergencyBaseState {
    public boolean onlyButton;
    public boolean isVisible;
    public boolean isAllowed;

    public EmergencyAmbientListeningState(boolean onlyButton, boolean isVisible, boolean isAllowed) {
        this.onlyButton = onlyButton;
        this.isVisible = isVisible;
        this.isAllowed = isAllowed;
    }

    /**
     * Copies all three flags into a new object; since they are primitives, later changes to either
     * object never reach the other.
     */
    public static EmergencyAmbientListeningState copy(EmergencyAmbientListeningState state) {
        boolean onlyButton = state.onlyButton;
        boolean isVisible = state.isVisible;
        boolean isAllowed = state.isAllowed;
        return new EmergencyAmbientListeningState(onlyButton, isVisible, isAllowed);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EmergencyAmbientListeningState)) {
            return false;
        }
        EmergencyAmbientListeningState emergencyAmbientListeningState = (EmergencyAmbientListeningState) obj;
        return this.onlyButton == emergencyAmbientListeningState.onlyButton && this.isVisible == emergencyAmbientListeningState.isVisible && this.isAllowed == emergencyAmbientListeningState.isAllowed;
    }

    @Override
    public final int hashCode() {
        // Combines the flags in field order with factor 31, using the same fields equals checks.
        // With all three false this gives (1237*31+1237)*31+1237 = 1228341.
        int combined = (Boolean.hashCode(this.onlyButton) * 31 + Boolean.hashCode(this.isVisible)) * 31;
        return Boolean.hashCode(this.isAllowed) + combined;
    }

    @Override
    public final String toString() {
        boolean onlyButton = this.onlyButton;
        boolean isVisible = this.isVisible;
        boolean isAllowed = this.isAllowed;
        // The printed label is EmergencyAmbientListeningUIState, not the class name.
        return new StringBuilder("EmergencyAmbientListeningUIState(onlyButton=").append(onlyButton).append(", isVisible=").append(isVisible).append(", isAllowed=").append(isAllowed).append(")").toString();
    }

    // Bits 2 and 4 of the mask reset the matching flag to false; onlyButton always starts false.
    public EmergencyAmbientListeningState(int mask, boolean isVisible, boolean isAllowed) {
        // For example, mask 2 with isVisible and isAllowed both true yields (false, false, true),
        // and mask 6 clears both flags.
        this(false, (mask & 2) != 0 ? false : isVisible, (mask & 4) != 0 ? false : isAllowed);
    }
}
