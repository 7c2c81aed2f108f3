/*
 * An immutable three-flag state with value-based equals, hashCode and toString. The static copy
 * builds a new instance that mixes fields kept from an existing state with given values, as chosen
 * by a bit mask. Nothing in the class mutates an instance, so changing one flag always means
 * calling copy or the constructor.
 */
package app.ixnotro;

import app.util.debug.ValueMappers;

public final class SettingAccountUIState {

    public final boolean isSettingsModificationAllowed;

    public final boolean isUserCustomAliasAllowed;

    public final boolean isUserCustomAliasModificationAllowed;

    public SettingAccountUIState(boolean isSettingsModificationAllowed, boolean isUserCustomAliasAllowed, boolean isUserCustomAliasModificationAllowed) {
        this.isSettingsModificationAllowed = isSettingsModificationAllowed;
        this.isUserCustomAliasAllowed = isUserCustomAliasAllowed;
        this.isUserCustomAliasModificationAllowed = isUserCustomAliasModificationAllowed;
    }

    // A set bit in mask keeps the matching field of state instead of the given value.
    public static SettingAccountUIState copy(SettingAccountUIState state, boolean settingsModificationAllowed, boolean userCustomAliasAllowed, boolean userCustomAliasModificationAllowed, int mask) {
        // Example: copy(s, true, true, false, 5) with s = (false, false, true). 5 is binary 101,
        // so bits 0 and 2 keep s's first and third fields and only the second comes from its
        // argument, giving (false, true, true). Mask 0 takes all three arguments, mask 7 returns a
        // copy equal to s, and bits above 2 are ignored. A null state throws only when a set bit
        // reads from it.
        boolean newSettingsModificationAllowed = (mask & 1) != 0 ? state.isSettingsModificationAllowed : settingsModificationAllowed;
        boolean newUserCustomAliasAllowed = (mask & 2) != 0 ? state.isUserCustomAliasAllowed : userCustomAliasAllowed;
        boolean newUserCustomAliasModificationAllowed = (mask & 4) != 0 ? state.isUserCustomAliasModificationAllowed : userCustomAliasModificationAllowed;
        return new SettingAccountUIState(newSettingsModificationAllowed, newUserCustomAliasAllowed, newUserCustomAliasModificationAllowed);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SettingAccountUIState)) {
            return false;
        }
        SettingAccountUIState that = (SettingAccountUIState) obj;
        // Fields are compared in declaration order and the first mismatch returns false.
        if (this.isSettingsModificationAllowed != that.isSettingsModificationAllowed) {
            return false;
        }
        if (this.isUserCustomAliasAllowed != that.isUserCustomAliasAllowed) {
            return false;
        }
        return this.isUserCustomAliasModificationAllowed == that.isUserCustomAliasModificationAllowed;
    }

    @Override
    public final int hashCode() {
        // The first flag's hash times 31 and the second flag go into ValueMappers.hashBoolInt,
        // then the third flag's Boolean hash is added. Only the three fields that equals compares
        // are used.
        int i = ValueMappers.INSTANCE.hashBoolInt(Boolean.hashCode(this.isSettingsModificationAllowed) * 31, 31, this.isUserCustomAliasAllowed);
        return Boolean.hashCode(this.isUserCustomAliasModificationAllowed) + i;
    }

    @Override
    public final String toString() {
        return new StringBuilder("SettingAccountUIState(isSettingsModificationAllowed=").append(this.isSettingsModificationAllowed).append(", isUserCustomAliasAllowed=").append(this.isUserCustomAliasAllowed).append(", isUserCustomAliasModificationAllowed=").append(this.isUserCustomAliasModificationAllowed).append(")").toString();
    }
}
