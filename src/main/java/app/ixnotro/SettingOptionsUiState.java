/*
 * Immutable eighteen-flag state for the settings options screen, compared by value. copy$default
 * derives a new state in which each set bit of an int mask keeps one flag from the source state
 * and each clear bit takes the matching argument. The constructor, the mask bits, equals, hashCode
 * and toString all walk the flags in the same order, starting with settings modification and
 * ending with channels, which differs from the alphabetical order of the field declarations.
 */
package app.ixnotro;

import app.util.debug.ValueMappers;

/**
 * UI state for settings options screen.
 */
public final class SettingOptionsUiState {
    /**
     * Fields are declared alphabetically, but every method uses the constructor order; adding a
     * flag means extending the constructor, copy$default with a new mask bit, equals, hashCode and
     * toString together, or copies and comparisons drop it.
     */
    public final boolean isBeaconServiceAllowed;
    public final boolean isCallForwardAllowed;
    public final boolean isCallOutAllowed;
    public final boolean isCellularCallAllowed;
    public final boolean isChannelsAllowed;
    public final boolean isDirectoryActivated;
    public final boolean isFastTrackingEnabledByDispatcher;
    public final boolean isFreeCallAllowed;
    public final boolean isGeolocationDistanceBasedLocationAllowed;
    public final boolean isGeolocationStatusModificationAllowed;
    public final boolean isGeolocationWakeUpDeviceAllowed;
    public final boolean isMultipleChannelsAllowed;
    public final boolean isMyBusinessAllowed;
    public final boolean isProcessAutoSaveAllowed;
    public final boolean isPublicVisibilityAllowed;
    public final boolean isSettingsModificationAllowed;
    public final boolean isUserAvailabilityAllowed;
    public final boolean isWalkieTalkieCallAllowed;

    /**
     * Argument order defines the flag order: position n (from 0) pairs with mask bit 1 << n in
     * copy$default, so settings modification is bit 1 and channels is bit 0x20000.
     */
    public SettingOptionsUiState(boolean isSettingsModificationAllowed, boolean isPublicVisibilityAllowed, boolean isUserAvailabilityAllowed, boolean isFreeCallAllowed, boolean isCallForwardAllowed, boolean isCallOutAllowed, boolean isCellularCallAllowed, boolean isDirectoryActivated, boolean isWalkieTalkieCallAllowed, boolean isMultipleChannelsAllowed, boolean isGeolocationWakeUpDeviceAllowed, boolean isGeolocationStatusModificationAllowed, boolean isGeolocationDistanceBasedLocationAllowed, boolean isFastTrackingEnabledByDispatcher, boolean isBeaconServiceAllowed, boolean isProcessAutoSaveAllowed, boolean isMyBusinessAllowed, boolean isChannelsAllowed) {
        this.isSettingsModificationAllowed = isSettingsModificationAllowed;
        this.isPublicVisibilityAllowed = isPublicVisibilityAllowed;
        this.isUserAvailabilityAllowed = isUserAvailabilityAllowed;
        this.isFreeCallAllowed = isFreeCallAllowed;
        this.isCallForwardAllowed = isCallForwardAllowed;
        this.isCallOutAllowed = isCallOutAllowed;
        this.isCellularCallAllowed = isCellularCallAllowed;
        this.isDirectoryActivated = isDirectoryActivated;
        this.isWalkieTalkieCallAllowed = isWalkieTalkieCallAllowed;
        this.isMultipleChannelsAllowed = isMultipleChannelsAllowed;
        this.isGeolocationWakeUpDeviceAllowed = isGeolocationWakeUpDeviceAllowed;
        this.isGeolocationStatusModificationAllowed = isGeolocationStatusModificationAllowed;
        this.isGeolocationDistanceBasedLocationAllowed = isGeolocationDistanceBasedLocationAllowed;
        this.isFastTrackingEnabledByDispatcher = isFastTrackingEnabledByDispatcher;
        this.isBeaconServiceAllowed = isBeaconServiceAllowed;
        this.isProcessAutoSaveAllowed = isProcessAutoSaveAllowed;
        this.isMyBusinessAllowed = isMyBusinessAllowed;
        // All eighteen fields are final and assigned once here; changes are made by building a new
        // state, such as through copy$default.
        this.isChannelsAllowed = isChannelsAllowed;
    }

    // Each set bit in mask keeps the current value of the matching flag.
    public static SettingOptionsUiState copy$default(SettingOptionsUiState settingOptionsUiState, boolean settingsModificationAllowed, boolean publicVisibilityAllowed, boolean userAvailabilityAllowed, boolean freeCallAllowed, boolean callForwardAllowed, boolean callOutAllowed, boolean cellularCallAllowed, boolean directoryActivated, boolean walkieTalkieCallAllowed, boolean multipleChannelsAllowed, boolean geolocationWakeUpDeviceAllowed, boolean geolocationStatusModificationAllowed, boolean geolocationDistanceBasedLocationAllowed, boolean fastTrackingEnabledByDispatcher, boolean beaconServiceAllowed, boolean processAutoSaveAllowed, boolean myBusinessAllowed, boolean channelsAllowed, int mask) {

        // Example: mask 0x3FFFF (262143) sets all eighteen bits and returns a state equal to the
        // source; mask 0x3FFFE keeps everything except settings modification, which comes from the
        // first argument; mask 0 ignores the source and uses only the arguments.
        boolean isSettingsModificationAllowed = (mask & 1) != 0 ? settingOptionsUiState.isSettingsModificationAllowed : settingsModificationAllowed;
        // Bit 2, public visibility; the source field is read only when the bit is set.
        boolean isPublicVisibilityAllowed = (mask & 2) != 0 ? settingOptionsUiState.isPublicVisibilityAllowed : publicVisibilityAllowed;
        // Bit 4, user availability, third.
        boolean isUserAvailabilityAllowed = (mask & 4) != 0 ? settingOptionsUiState.isUserAvailabilityAllowed : userAvailabilityAllowed;
        // Bit 8 is the fourth flag, free call; each line doubles the bit of the previous one.
        boolean isFreeCallAllowed = (mask & 8) != 0 ? settingOptionsUiState.isFreeCallAllowed : freeCallAllowed;
        // Bit 0x10, call forwarding, fifth.
        boolean isCallForwardAllowed = (mask & 0x10) != 0 ? settingOptionsUiState.isCallForwardAllowed : callForwardAllowed;
        // Bit 0x20, call-out, sixth.
        boolean isCallOutAllowed = (mask & 0x20) != 0 ? settingOptionsUiState.isCallOutAllowed : callOutAllowed;
        // Bit 0x40, cellular calls, seventh.
        boolean isCellularCallAllowed = (mask & 0x40) != 0 ? settingOptionsUiState.isCellularCallAllowed : cellularCallAllowed;
        // Bit 0x80 is the eighth flag, directory activation.
        boolean isDirectoryActivated = (mask & 0x80) != 0 ? settingOptionsUiState.isDirectoryActivated : directoryActivated;
        // Bit 0x100 is the ninth flag, walkie-talkie calls; masks above 0x3FFFF carry bits no flag
        // reads.
        boolean isWalkieTalkieCallAllowed = (mask & 0x100) != 0 ? settingOptionsUiState.isWalkieTalkieCallAllowed : walkieTalkieCallAllowed;
        // Bit 0x200, multiple channels, tenth.
        boolean isMultipleChannelsAllowed = (mask & 0x200) != 0 ? settingOptionsUiState.isMultipleChannelsAllowed : multipleChannelsAllowed;
        // Bit 0x400 is the eleventh flag, geolocation wake-up.
        boolean isGeolocationWakeUpDeviceAllowed = (mask & 0x400) != 0 ? settingOptionsUiState.isGeolocationWakeUpDeviceAllowed : geolocationWakeUpDeviceAllowed;
        // Bit 0x800 is the twelfth flag, geolocation status modification.
        boolean isGeolocationStatusModificationAllowed = (mask & 0x800) != 0 ? settingOptionsUiState.isGeolocationStatusModificationAllowed : geolocationStatusModificationAllowed;
        // Bit 0x1000, distance-based geolocation, thirteenth.
        boolean isGeolocationDistanceBasedLocationAllowed = (mask & 0x1000) != 0 ? settingOptionsUiState.isGeolocationDistanceBasedLocationAllowed : geolocationDistanceBasedLocationAllowed;
        // Bit 0x2000, fast tracking by dispatcher, fourteenth in order.
        boolean isFastTrackingEnabledByDispatcher = (mask & 0x2000) != 0 ? settingOptionsUiState.isFastTrackingEnabledByDispatcher : fastTrackingEnabledByDispatcher;
        // Bit 0x4000, beacon service, fifteenth.
        boolean isBeaconServiceAllowed = (mask & 0x4000) != 0 ? settingOptionsUiState.isBeaconServiceAllowed : beaconServiceAllowed;
        // Bit 0x8000 is the sixteenth flag, process auto-save.
        boolean isProcessAutoSaveAllowed = (mask & 0x8000) != 0 ? settingOptionsUiState.isProcessAutoSaveAllowed : processAutoSaveAllowed;
        // 65536 is 0x10000, the seventeenth bit, written in decimal but continuing the same
        // doubling sequence.
        boolean isMyBusinessAllowed = (65536 & mask) != 0 ? settingOptionsUiState.isMyBusinessAllowed : myBusinessAllowed;
        // Example: to change only the channels flag, pass mask 0x1FFFF (131071), which keeps the
        // first seventeen flags and leaves this bit clear.
        boolean isChannelsAllowed = (mask & 0x20000) != 0 ? settingOptionsUiState.isChannelsAllowed : channelsAllowed;
        // Values are passed back in constructor order, so each kept or replaced flag lands in its
        // own field.
        return new SettingOptionsUiState(isSettingsModificationAllowed, isPublicVisibilityAllowed, isUserAvailabilityAllowed, isFreeCallAllowed, isCallForwardAllowed, isCallOutAllowed, isCellularCallAllowed, isDirectoryActivated, isWalkieTalkieCallAllowed, isMultipleChannelsAllowed, isGeolocationWakeUpDeviceAllowed, isGeolocationStatusModificationAllowed, isGeolocationDistanceBasedLocationAllowed, isFastTrackingEnabledByDispatcher, isBeaconServiceAllowed, isProcessAutoSaveAllowed, isMyBusinessAllowed, isChannelsAllowed);
    }

    @Override
    public final boolean equals(Object other) {
        // Identity shortcut before the field checks.
        if (this == other) {
            return true;
        }
        // instanceof is false for null, so null and other types compare unequal.
        if (!(other instanceof SettingOptionsUiState)) {
            return false;
        }
        SettingOptionsUiState settingOptionsUiState = (SettingOptionsUiState) other;
        // Compares all eighteen flags in constructor order and stops at the first mismatch; adding
        // a flag without extending this chain would make states that differ only in that flag
        // equal.
        return this.isSettingsModificationAllowed == settingOptionsUiState.isSettingsModificationAllowed &&
                this.isPublicVisibilityAllowed == settingOptionsUiState.isPublicVisibilityAllowed &&
                this.isUserAvailabilityAllowed == settingOptionsUiState.isUserAvailabilityAllowed &&
                this.isFreeCallAllowed == settingOptionsUiState.isFreeCallAllowed &&
                this.isCallForwardAllowed == settingOptionsUiState.isCallForwardAllowed &&
                this.isCallOutAllowed == settingOptionsUiState.isCallOutAllowed &&
                this.isCellularCallAllowed == settingOptionsUiState.isCellularCallAllowed &&
                this.isDirectoryActivated == settingOptionsUiState.isDirectoryActivated &&
                this.isWalkieTalkieCallAllowed == settingOptionsUiState.isWalkieTalkieCallAllowed &&
                this.isMultipleChannelsAllowed == settingOptionsUiState.isMultipleChannelsAllowed &&
                this.isGeolocationWakeUpDeviceAllowed == settingOptionsUiState.isGeolocationWakeUpDeviceAllowed &&
                this.isGeolocationStatusModificationAllowed == settingOptionsUiState.isGeolocationStatusModificationAllowed &&
                this.isGeolocationDistanceBasedLocationAllowed == settingOptionsUiState.isGeolocationDistanceBasedLocationAllowed &&
                this.isFastTrackingEnabledByDispatcher == settingOptionsUiState.isFastTrackingEnabledByDispatcher &&
                this.isBeaconServiceAllowed == settingOptionsUiState.isBeaconServiceAllowed &&
                this.isProcessAutoSaveAllowed == settingOptionsUiState.isProcessAutoSaveAllowed &&
                this.isMyBusinessAllowed == settingOptionsUiState.isMyBusinessAllowed &&
                this.isChannelsAllowed == settingOptionsUiState.isChannelsAllowed;
    }

    @Override
    public final int hashCode() {
        // Folds sixteen hashBoolInt calls from the inside out: the innermost starts from the
        // settings modification hash times 31 and takes public visibility, each outer call takes
        // the next flag up to my-business, and the channels hash is added last at the return. Only
        // flag values feed it, so states equal under equals hash alike.
        int hash = ValueMappers.hashBoolInt(ValueMappers.hashBoolInt(ValueMappers.hashBoolInt(ValueMappers.hashBoolInt(
                ValueMappers.hashBoolInt(ValueMappers.hashBoolInt(ValueMappers.hashBoolInt(ValueMappers.hashBoolInt(
                ValueMappers.hashBoolInt(ValueMappers.hashBoolInt(ValueMappers.hashBoolInt(ValueMappers.hashBoolInt(
                ValueMappers.hashBoolInt(ValueMappers.hashBoolInt(ValueMappers.hashBoolInt(ValueMappers.hashBoolInt(
                Boolean.hashCode(this.isSettingsModificationAllowed) * 31, 31, this.isPublicVisibilityAllowed),
                31, this.isUserAvailabilityAllowed), 31, this.isFreeCallAllowed), 31, this.isCallForwardAllowed),
                31, this.isCallOutAllowed), 31, this.isCellularCallAllowed), 31, this.isDirectoryActivated),
                31, this.isWalkieTalkieCallAllowed), 31, this.isMultipleChannelsAllowed),
                31, this.isGeolocationWakeUpDeviceAllowed), 31, this.isGeolocationStatusModificationAllowed),
                31, this.isGeolocationDistanceBasedLocationAllowed), 31, this.isFastTrackingEnabledByDispatcher),
                31, this.isBeaconServiceAllowed), 31, this.isProcessAutoSaveAllowed), 31, this.isMyBusinessAllowed);
        // The channels flag enters as a plain addition rather than through hashBoolInt, closing
        // the fold.
        return Boolean.hashCode(this.isChannelsAllowed) + hash;
    }

    @Override
    public final String toString() {
        // Prints as SettingOptionsUIState(...) with each flag as name=value in constructor order.
        return new StringBuilder("SettingOptionsUIState(isSettingsModificationAllowed=").append(this.isSettingsModificationAllowed).append(", isPublicVisibilityAllowed=").append(this.isPublicVisibilityAllowed).append(", isUserAvailabilityAllowed=").append(this.isUserAvailabilityAllowed).append(", isFreeCallAllowed=").append(this.isFreeCallAllowed).append(", isCallForwardAllowed=").append(this.isCallForwardAllowed).append(", isCallOutAllowed=").append(this.isCallOutAllowed).append(", isCellularCallAllowed=").append(this.isCellularCallAllowed).append(", isDirectoryActivated=").append(this.isDirectoryActivated).append(", isWalkieTalkieCallAllowed=").append(this.isWalkieTalkieCallAllowed).append(", isMultipleChannelsAllowed=").append(this.isMultipleChannelsAllowed).append(", isGeolocationWakeUpDeviceAllowed=").append(this.isGeolocationWakeUpDeviceAllowed).append(", isGeolocationStatusModificationAllowed=").append(this.isGeolocationStatusModificationAllowed).append(", isGeolocationDistanceBasedLocationAllowed=").append(this.isGeolocationDistanceBasedLocationAllowed).append(", isFastTrackingEnabledByDispatcher=").append(this.isFastTrackingEnabledByDispatcher).append(", isBeaconServiceAllowed=").append(this.isBeaconServiceAllowed).append(", isProcessAutoSaveAllowed=").append(this.isProcessAutoSaveAllowed).append(", isMyBusinessAllowed=").append(this.isMyBusinessAllowed).append(", isChannelsAllowed=").append(this.isChannelsAllowed).append(")").toString();
    }
}
