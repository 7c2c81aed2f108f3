/*
 * Immutable two-flag state for the app customization screen with value equality, a hash and a
 * readable string.
 */
package app.ixnotro;


/**
 * UI state for "Customize App" settings screen.
 */
public final class CustomizeAppUiState {
    public final boolean isSettingsModificationAllowed;
    public final boolean isWalkieTalkieAllowed;

    /**
     * Argument order is walkie-talkie first, settings modification second, the reverse of field
     * declaration order.
     */
    public CustomizeAppUiState(boolean isWalkieTalkieAllowed, boolean isSettingsModificationAllowed) {
        this.isWalkieTalkieAllowed = isWalkieTalkieAllowed;
        this.isSettingsModificationAllowed = isSettingsModificationAllowed;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }

        if(!(other instanceof CustomizeAppUiState)) {
            return false;
        }

        // Compares walkie-talkie first and stops there on a mismatch.
        if(this.isWalkieTalkieAllowed != ((CustomizeAppUiState)other).isWalkieTalkieAllowed) {
            return false;
        }

        return this.isSettingsModificationAllowed == ((CustomizeAppUiState)other).isSettingsModificationAllowed;
    }

    @Override
    public final int hashCode() {
        // Example: walkie-talkie true and settings modification false give 1231 * 31 + 1237 =
        // 39398, so equal states hash alike.
        return Boolean.hashCode(this.isSettingsModificationAllowed) + (Boolean.hashCode(this.isWalkieTalkieAllowed) * 0x1F);
    }

    @Override
    public final String toString() {
        // Prints as CustomizeAppUIState(isWalkieTalkieAllowed=...,
        // isSettingsModificationAllowed=...).
        return new StringBuilder("CustomizeAppUIState(isWalkieTalkieAllowed=").append(this.isWalkieTalkieAllowed).append(", isSettingsModificationAllowed=").append(this.isSettingsModificationAllowed).append(")").toString();
    }
}
