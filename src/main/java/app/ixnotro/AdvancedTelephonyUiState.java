/*
 * Immutable three-flag state for the advanced telephony screen, compared by value; copy$default
 * derives a new state that keeps any flags selected by a bit mask and takes the rest from its
 * arguments.
 */
package app.ixnotro;

import app.util.debug.ValueMappers;

/**
 * UI state for "Advanced Telephony" settings screen.
 */
public final class AdvancedTelephonyUiState {
    public final boolean isCallForwardAllowed;
    public final boolean isCallOutAllowed;
    public final boolean isFreeCallAllowed;

    /**
     * Argument order is call-out, call-forward, free-call, the same order as the mask bits 1, 2
     * and 4 in copy$default.
     */
    public AdvancedTelephonyUiState(boolean isCallOutAllowed, boolean isCallForwardAllowed, boolean isFreeCallAllowed) {
        this.isCallOutAllowed = isCallOutAllowed;
        this.isCallForwardAllowed = isCallForwardAllowed;
        this.isFreeCallAllowed = isFreeCallAllowed;
    }

    // Each set bit in mask keeps the current value of the matching flag.
    public static AdvancedTelephonyUiState copy$default(AdvancedTelephonyUiState settingAdvancedTelephonyUIState, boolean callOutAllowed, boolean callForwardAllowed, boolean freeCallAllowed, int mask) {
        // Example: with mask 6, bits 2 and 4 keep call-forward and free-call from the source, so
        // only callOutAllowed comes from the argument; mask 0 takes all three arguments and mask 7
        // returns an equal copy.
        boolean isCallOutAllowed = callOutAllowed;
        if ((mask & 1) != 0) {
            isCallOutAllowed = settingAdvancedTelephonyUIState.isCallOutAllowed;
        }
        if ((mask & 2) != 0) {
            callForwardAllowed = settingAdvancedTelephonyUIState.isCallForwardAllowed;
        }
        if ((mask & 4) != 0) {
            freeCallAllowed = settingAdvancedTelephonyUIState.isFreeCallAllowed;
        }
        return new AdvancedTelephonyUiState(isCallOutAllowed, callForwardAllowed, freeCallAllowed);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Also rejects null, since instanceof is false for null.
        if (!(other instanceof AdvancedTelephonyUiState)) {
            return false;
        }
        AdvancedTelephonyUiState settingAdvancedTelephonyUIState = (AdvancedTelephonyUiState) other;
        return this.isCallOutAllowed == settingAdvancedTelephonyUIState.isCallOutAllowed &&
                this.isCallForwardAllowed == settingAdvancedTelephonyUIState.isCallForwardAllowed &&
                this.isFreeCallAllowed == settingAdvancedTelephonyUIState.isFreeCallAllowed;
    }

    @Override
    public final int hashCode() {
        // Folds the flags in constructor order; since only field values feed it, states equal
        // under equals hash the same.
        int hash = ValueMappers.hashBoolInt(Boolean.hashCode(this.isCallOutAllowed) * 31, 31, this.isCallForwardAllowed);
        return Boolean.hashCode(this.isFreeCallAllowed) + hash;
    }

    @Override
    public final String toString() {
        return new StringBuilder("SettingAdvancedTelephonyUIState(isCallOutAllowed=").append(this.isCallOutAllowed).append(", isCallForwardAllowed=").append(this.isCallForwardAllowed).append(", isFreeCallAllowed=").append(this.isFreeCallAllowed).append(")").toString();
    }
}
