/*
 * Immutable snapshot of the settings list screen. It holds thirteen Allowed flags, a server name,
 * an integer availability, isDradaVoEnabled and a storage quota flag. The companion's static copy
 * lets Java code replace any subset of the seventeen fields in one call: it passes every value
 * together with a bit mask.
 */
package app.ixnotro

data class SettingsListUIState(
    val isSettingsModificationAllowed: Boolean,
    val isValviRoProtectionAllowed: Boolean,
    val isPositiveSecurityAllowed: Boolean,
    val isPublicVisibilityAllowed: Boolean,
    val isUserAvailabilityAllowed: Boolean,
    val isFreeCallAllowed: Boolean,
    val isCallOutAllowed: Boolean,
    val isVideoCallAllowed: Boolean,
    val isCallForwardAllowed: Boolean,
    val isBroadcastVideoAllowed: Boolean,
    val isWalkieTalkieCallAllowed: Boolean,
    val isGeolocationStatusModificationAllowed: Boolean,
    val isMyBusinessAllowed: Boolean,
    val serverName: String,
    val userAvailability: Int,
    val isDradaVoEnabled: Boolean,
    val fillQuotaStorageStatus: Boolean,
) {
    /**
     * Worked masks: 0 takes every argument. 65535 sets bits 0 to 15, so it keeps all fields but
     * fillQuotaStorageStatus and only that argument counts. 8192 keeps serverName, so a null
     * serverName is then allowed; with bit 13 clear, a null serverName makes the !! throw
     * NullPointerException. Bits above 16 are ignored.
     */
    companion object {
        /** Java callers' copy: a set bit in mask keeps the state's field, a clear bit takes the argument (bit 0 = first field). */
        @JvmStatic
        fun copy(
            state: SettingsListUIState,
            isSettingsModificationAllowed: Boolean,
            isValviRoProtectionAllowed: Boolean,
            isPositiveSecurityAllowed: Boolean,
            isPublicVisibilityAllowed: Boolean,
            isUserAvailabilityAllowed: Boolean,
            isFreeCallAllowed: Boolean,
            isCallOutAllowed: Boolean,
            isVideoCallAllowed: Boolean,
            isCallForwardAllowed: Boolean,
            isBroadcastVideoAllowed: Boolean,
            isWalkieTalkieCallAllowed: Boolean,
            isGeolocationStatusModificationAllowed: Boolean,
            isMyBusinessAllowed: Boolean,
            serverName: String?,
            userAvailability: Int,
            isDradaVoEnabled: Boolean,
            fillQuotaStorageStatus: Boolean,
            mask: Int,
        ) = SettingsListUIState(
                if (mask and 1 != 0) state.isSettingsModificationAllowed else isSettingsModificationAllowed,
                if (mask and 2 != 0) state.isValviRoProtectionAllowed else isValviRoProtectionAllowed,
                if (mask and 4 != 0) state.isPositiveSecurityAllowed else isPositiveSecurityAllowed,
                if (mask and 8 != 0) state.isPublicVisibilityAllowed else isPublicVisibilityAllowed,
                if (mask and 16 != 0) state.isUserAvailabilityAllowed else isUserAvailabilityAllowed,
                if (mask and 32 != 0) state.isFreeCallAllowed else isFreeCallAllowed,
                if (mask and 64 != 0) state.isCallOutAllowed else isCallOutAllowed,
                if (mask and 128 != 0) state.isVideoCallAllowed else isVideoCallAllowed,
                if (mask and 256 != 0) state.isCallForwardAllowed else isCallForwardAllowed,
                if (mask and 512 != 0) state.isBroadcastVideoAllowed else isBroadcastVideoAllowed,
                if (mask and 1024 != 0) state.isWalkieTalkieCallAllowed else isWalkieTalkieCallAllowed,
                if (mask and 2048 != 0) state.isGeolocationStatusModificationAllowed else isGeolocationStatusModificationAllowed,
                if (mask and 4096 != 0) state.isMyBusinessAllowed else isMyBusinessAllowed,
                if (mask and 8192 != 0) state.serverName else serverName!!,
                if (mask and 16384 != 0) state.userAvailability else userAvailability,
                if (mask and 32768 != 0) state.isDradaVoEnabled else isDradaVoEnabled,
                if (mask and 65536 != 0) state.fillQuotaStorageStatus else fillQuotaStorageStatus,
            )
    }
}
