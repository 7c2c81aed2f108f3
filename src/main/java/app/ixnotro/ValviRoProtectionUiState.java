/*
 * Immutable single-flag state for ValviRo protection, compared by value.
 */
package app.ixnotro;


public final class ValviRoProtectionUiState {
    public final boolean isValviRoProtectionAllowed;

    public ValviRoProtectionUiState(boolean isValviRoProtectionAllowed) {
        this.isValviRoProtectionAllowed = isValviRoProtectionAllowed;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Null and other types compare unequal because instanceof fails for them.
        if (!(other instanceof ValviRoProtectionUiState)) {
            return false;
        }
        ValviRoProtectionUiState settingActivityUIState = (ValviRoProtectionUiState) other;
        return this.isValviRoProtectionAllowed == settingActivityUIState.isValviRoProtectionAllowed;
    }

    @Override
    public final int hashCode() {
        // Example: true hashes to 1231 and false to 1237, so equal states always hash alike.
        return Boolean.hashCode(this.isValviRoProtectionAllowed);
    }

    @Override
    public final String toString() {
        // Prints as SettingActivityUIState(isValviRoProtectionAllowed=true) or =false.
        return new StringBuilder("SettingActivityUIState(isValviRoProtectionAllowed=").append(this.isValviRoProtectionAllowed).append(")").toString();
    }
}
