/*
 * Immutable three-flag state with value equality, plus a copy$default that rebuilds it with chosen
 * flags replaced. The constructor and the mask use the order walkie-talkie, free call, conference
 * call, which differs from the order the fields are declared in.
 */
package app.ixnotro;

import app.util.debug.ValueMappers;

public final class SettingAutoAnswerUIState {
    public final boolean isConferenceCallAllowed;
    public final boolean isFreeCallAllowed;
    public final boolean isWalkieTalkieAllowed;

    public SettingAutoAnswerUIState(boolean isWalkieTalkieAllowed, boolean isFreeCallAllowed, boolean isConferenceCallAllowed) {
        this.isWalkieTalkieAllowed = isWalkieTalkieAllowed;
        this.isFreeCallAllowed = isFreeCallAllowed;
        this.isConferenceCallAllowed = isConferenceCallAllowed;
    }

    /**
     * A set mask bit keeps the old field and a clear bit takes the argument: bit 1 is
     * walkie-talkie, bit 2 is free call and bit 4 is conference call. For example, mask 6 with
     * walkieTalkie true gives (true, old free call, old conference call).
     */
    public static SettingAutoAnswerUIState copy$default(SettingAutoAnswerUIState settingAutoAnswerUIState, boolean walkieTalkie, boolean freeCall, boolean conferenceCall, int mask) {
        boolean newWalkieTalkie = (mask & 1) != 0 ? settingAutoAnswerUIState.isWalkieTalkieAllowed : walkieTalkie;
        boolean newFreeCall = (mask & 2) != 0 ? settingAutoAnswerUIState.isFreeCallAllowed : freeCall;
        boolean newConferenceCall = (mask & 4) != 0 ? settingAutoAnswerUIState.isConferenceCallAllowed : conferenceCall;
        // Throws NullPointerException on a null source even when mask is 0, where no field was
        // read above.
        settingAutoAnswerUIState.getClass();
        return new SettingAutoAnswerUIState(newWalkieTalkie, newFreeCall, newConferenceCall);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SettingAutoAnswerUIState)) {
            return false;
        }
        SettingAutoAnswerUIState other = (SettingAutoAnswerUIState) obj;
        // All three flags are compared, and any mismatch makes the states unequal.
        if (this.isWalkieTalkieAllowed != other.isWalkieTalkieAllowed || this.isFreeCallAllowed != other.isFreeCallAllowed || this.isConferenceCallAllowed != other.isConferenceCallAllowed) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Reads the same three fields as equals, so equal states hash equally.
        return Boolean.hashCode(this.isConferenceCallAllowed) + ValueMappers.hashBoolInt(Boolean.hashCode(this.isWalkieTalkieAllowed) * 31, 31, this.isFreeCallAllowed);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("SettingAutoAnswerUIState(isWalkieTalkieAllowed=");
        sb.append(this.isWalkieTalkieAllowed);
        sb.append(", isFreeCallAllowed=");
        sb.append(this.isFreeCallAllowed);
        sb.append(", isConferenceCallAllowed=");
        return sb.append(this.isConferenceCallAllowed).append(")").toString();
    }
}
