/*
 * Immutable three-flag notification and alert state compared by value; copy$default builds a new
 * state keeping the flags selected by a bit mask and taking the others from its arguments.
 */
package app.ixnotro;

import app.util.debug.ValueMappers;

public final class NotificationAlertUiState {
    public final boolean isFreeCallAllowed;
    public final boolean isMyBusinessAllowed;
    public final boolean isWalkieTalkieAllowed;

    /**
     * Argument order my-business, free-call, walkie-talkie matches mask bits 1, 2 and 4.
     */
    public NotificationAlertUiState(boolean isMyBusinessAllowed, boolean isFreeCallAllowed, boolean isWalkieTalkieAllowed) {
        this.isMyBusinessAllowed = isMyBusinessAllowed;
        this.isFreeCallAllowed = isFreeCallAllowed;
        this.isWalkieTalkieAllowed = isWalkieTalkieAllowed;
    }

    // Each set bit in mask keeps the current value of the matching flag.
    public static NotificationAlertUiState copy$default(NotificationAlertUiState state, boolean myBusinessAllowed, boolean freeCallAllowed, boolean walkieTalkieAllowed, int mask) {
        // Example: state (true, false, true), myBusinessAllowed false, mask 6: bits 2 and 4 keep
        // false and true, giving (false, false, true); mask 0 uses all arguments, mask 7 copies
        // the state unchanged.
        if ((mask & 1) != 0) {
            myBusinessAllowed = state.isMyBusinessAllowed;
        }
        if ((mask & 2) != 0) {
            freeCallAllowed = state.isFreeCallAllowed;
        }
        if ((mask & 4) != 0) {
            walkieTalkieAllowed = state.isWalkieTalkieAllowed;
        }
        return new NotificationAlertUiState(myBusinessAllowed, freeCallAllowed, walkieTalkieAllowed);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Null is rejected by instanceof.
        if (!(other instanceof NotificationAlertUiState)) {
            return false;
        }
        NotificationAlertUiState notificationAlertUiState = (NotificationAlertUiState) other;
        return this.isMyBusinessAllowed == notificationAlertUiState.isMyBusinessAllowed && this.isFreeCallAllowed == notificationAlertUiState.isFreeCallAllowed && this.isWalkieTalkieAllowed == notificationAlertUiState.isWalkieTalkieAllowed;
    }

    @Override
    public final int hashCode() {
        // Folds the flags in constructor order, so states equal under equals hash the same.
        int hash = ValueMappers.hashBoolInt(Boolean.hashCode(this.isMyBusinessAllowed) * 31, 31, this.isFreeCallAllowed);
        return Boolean.hashCode(this.isWalkieTalkieAllowed) + hash;
    }

    @Override
    public final String toString() {
        // Label reads SettingNotificationAndAlertUIState, not the class name.
        return new StringBuilder("SettingNotificationAndAlertUIState(isMyBusinessAllowed=").append(this.isMyBusinessAllowed).append(", isFreeCallAllowed=").append(this.isFreeCallAllowed).append(", isWalkieTalkieAllowed=").append(this.isWalkieTalkieAllowed).append(")").toString();
    }
}
