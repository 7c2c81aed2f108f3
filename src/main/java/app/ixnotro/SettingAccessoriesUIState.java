/*
 * An immutable pair of flags with value-based equals, hashCode and toString. It serves as the
 * snapshot in a state flow: updaters build a new instance instead of mutating this one, and
 * compareAndSet matches snapshots through equals.
 */
package app.ixnotro;

public final class SettingAccessoriesUIState {

    public final boolean isWalkieTalkieAllowed;

    public final boolean isChannelsAllowed;

    public SettingAccessoriesUIState(boolean isWalkieTalkieAllowed, boolean isChannelsAllowed) {
        this.isWalkieTalkieAllowed = isWalkieTalkieAllowed;
        this.isChannelsAllowed = isChannelsAllowed;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SettingAccessoriesUIState)) {
            return false;
        }
        SettingAccessoriesUIState that = (SettingAccessoriesUIState) obj;
        if (this.isWalkieTalkieAllowed != that.isWalkieTalkieAllowed) {
            return false;
        }
        return this.isChannelsAllowed == that.isChannelsAllowed;
    }

    @Override
    public final int hashCode() {
        // Computes 31*h1 + h2 using Boolean.hashCode, which gives 1231 for true and 1237 for
        // false. For example, (true, false) gives 1231*31 + 1237 = 39398 and (false, true) gives
        // 39578, so swapping the flags changes the hash.
        return (Boolean.hashCode(this.isWalkieTalkieAllowed) * 31) + Boolean.hashCode(this.isChannelsAllowed);
    }

    @Override
    public final String toString() {
        return new StringBuilder("SettingAccessoriesUIState(isWalkieTalkieAllowed=").append(this.isWalkieTalkieAllowed).append(", isChannelsAllowed=").append(this.isChannelsAllowed).append(")").toString();
    }
}
