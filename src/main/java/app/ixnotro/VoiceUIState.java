/*
 * Immutable set of seven permission flags for voice features; VoiceUIStateEmitter reads and
 * replaces it in WalkieTalkieSettingsViewModel.state. copy$default builds a new instance that
 * changes only the chosen flags, which lets an emitter update one flag inside a compare-and-set
 * loop. equals and hashCode cover all seven flags, so two instances with equal flags count as the
 * same state.
 */
package app.ixnotro;

public final class VoiceUIState {

    /**
     * Field order matches the constructor and copy$default argument order, and the bit masks in
     * copy$default depend on that order.
     */
    public final boolean isLiveReplayAllowed;
    public final boolean isVoipAlwaysConnectedAllowed;
    public final boolean isFreeCallAllowed;
    public final boolean isWalkieTalkieAllowed;
    public final boolean isCallOutAllowed;
    public final boolean isConferenceCallAllowed;
    public final boolean isVideoCallAllowed;

    public VoiceUIState(final boolean isLiveReplayAllowed,
                        final boolean isVoipAlwaysConnectedAllowed,
                        final boolean isFreeCallAllowed,
                        final boolean isWalkieTalkieAllowed,
                        final boolean isCallOutAllowed,
                        final boolean isConferenceCallAllowed,
                        final boolean isVideoCallAllowed) {
        this.isLiveReplayAllowed = isLiveReplayAllowed;
        this.isVoipAlwaysConnectedAllowed = isVoipAlwaysConnectedAllowed;
        this.isFreeCallAllowed = isFreeCallAllowed;
        this.isWalkieTalkieAllowed = isWalkieTalkieAllowed;
        this.isCallOutAllowed = isCallOutAllowed;
        this.isConferenceCallAllowed = isConferenceCallAllowed;
        this.isVideoCallAllowed = isVideoCallAllowed;
    }

    /**
     * Each set bit in mask0 keeps the matching field from the, and each clear bit takes the passed
     * argument instead; bit 0 stands for isLiveReplayAllowed and bit 6 for isVideoCallAllowed. For
     * example, mask0 126 (binary 1111110) clears only bit 0, so the result differs from the only
     * in isLiveReplayAllowed. Bits above 6 are ignored.
     */
    public static VoiceUIState copy$default(VoiceUIState the, boolean isLiveReplayAllowed, boolean isVoipAlwaysConnectedAllowed,
                                            boolean isFreeCallAllowed, boolean isWalkieTalkieAllowed, boolean isCallOutAllowed,
                                            boolean isConferenceCallAllowed, boolean isVideoCallAllowed, int mask0) {
        if ((mask0 & 0x1) != 0) isLiveReplayAllowed = the.isLiveReplayAllowed;
        if ((mask0 & 0x2) != 0) isVoipAlwaysConnectedAllowed = the.isVoipAlwaysConnectedAllowed;
        if ((mask0 & 0x4) != 0) isFreeCallAllowed = the.isFreeCallAllowed;
        if ((mask0 & 0x8) != 0) isWalkieTalkieAllowed = the.isWalkieTalkieAllowed;
        if ((mask0 & 0x10) != 0) isCallOutAllowed = the.isCallOutAllowed;
        if ((mask0 & 0x20) != 0) isConferenceCallAllowed = the.isConferenceCallAllowed;
        if ((mask0 & 0x40) != 0) isVideoCallAllowed = the.isVideoCallAllowed;

        return new VoiceUIState(isLiveReplayAllowed, isVoipAlwaysConnectedAllowed,
                isFreeCallAllowed, isWalkieTalkieAllowed, isCallOutAllowed, isConferenceCallAllowed, isVideoCallAllowed);
    }

    @Override
    public boolean equals(Object other) {
        // A null other, or one of another type, gives false.
        if (this == other) return true;
        if (!(other instanceof VoiceUIState)) return false;
        VoiceUIState voiceRecorderState = (VoiceUIState) other;

        if (isLiveReplayAllowed != voiceRecorderState.isLiveReplayAllowed) return false;
        if (isVoipAlwaysConnectedAllowed != voiceRecorderState.isVoipAlwaysConnectedAllowed)
            return false;
        if (isFreeCallAllowed != voiceRecorderState.isFreeCallAllowed) return false;
        if (isWalkieTalkieAllowed != voiceRecorderState.isWalkieTalkieAllowed) return false;
        if (isCallOutAllowed != voiceRecorderState.isCallOutAllowed) return false;
        if (isConferenceCallAllowed != voiceRecorderState.isConferenceCallAllowed) return false;
        if (isVideoCallAllowed != voiceRecorderState.isVideoCallAllowed) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the flags in declaration order with the usual 31 multiplier, so instances that are
        // equal get equal hashes; Boolean.hashCode gives 1231 for true and 1237 for false.
        int result = Boolean.hashCode(isLiveReplayAllowed);
        result = 31 * result + Boolean.hashCode(isVoipAlwaysConnectedAllowed);
        result = 31 * result + Boolean.hashCode(isFreeCallAllowed);
        result = 31 * result + Boolean.hashCode(isWalkieTalkieAllowed);
        result = 31 * result + Boolean.hashCode(isCallOutAllowed);
        result = 31 * result + Boolean.hashCode(isConferenceCallAllowed);
        result = 31 * result + Boolean.hashCode(isVideoCallAllowed);
        return result;
    }

    @Override
    public String toString() {
        // Prints every flag as name=value, in declaration order.
        return "SettingVoiceUIState(" +
                "isLiveReplayAllowed=" + isLiveReplayAllowed + ", " +
                "isVoipAlwaysConnectedAllowed=" + isVoipAlwaysConnectedAllowed + ", " +
                "isFreeCallAllowed=" + isFreeCallAllowed + ", " +
                "isWalkieTalkieAllowed=" + isWalkieTalkieAllowed + ", " +
                "isCallOutAllowed=" + isCallOutAllowed + ", " +
                "isConferenceCallAllowed=" + isConferenceCallAllowed + ", " +
                "isVideoCallAllowed=" + isVideoCallAllowed +
                ")";
    }

}
