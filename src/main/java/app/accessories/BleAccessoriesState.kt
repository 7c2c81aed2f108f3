package app.accessories

/**
 * Immutable snapshot of which accessory actions are allowed. Equality and hash cover all four
 * flags, so two snapshots with the same flags compare equal.
 */
data class BleAccessoriesState(
    val isEmergencyCallAllowed: Boolean,
    val isEmergencyMessageAllowed: Boolean,
    val isEmergencyAmbientListeningAllowed: Boolean,
    val isWalkieTalkieAllowed: Boolean,
) {
    // The printed name differs from the class name; anything matching on this text must use the
    // printed one.
    override fun toString(): String =
        "BLEWirelessAccessoriesUIState(isEmergencyCallAllowed=$isEmergencyCallAllowed, " +
            "isEmergencyMessageAllowed=$isEmergencyMessageAllowed, " +
            "isEmergencyAmbientListeningAllowed=$isEmergencyAmbientListeningAllowed, " +
            "isWalkieTalkieAllowed=$isWalkieTalkieAllowed)"

    companion object {
        /**
         * Each set bit in the mask keeps the value of the given state instead of the passed one:
         * 1 emergency call, 2 message, 4 ambient listening, 8 walkie-talkie (mask 7 takes only
         * the walkie-talkie flag from the arguments; mask 0 takes every argument).
         */
        @JvmStatic
        fun copy(
            state: BleAccessoriesState,
            emergencyCallAllowed: Boolean,
            emergencyMessageAllowed: Boolean,
            emergencyAmbientListeningAllowed: Boolean,
            walkieTalkieAllowed: Boolean,
            mask: Int,
        ): BleAccessoriesState = BleAccessoriesState(
            if (mask and 1 != 0) state.isEmergencyCallAllowed else emergencyCallAllowed,
            if (mask and 2 != 0) state.isEmergencyMessageAllowed else emergencyMessageAllowed,
            if (mask and 4 != 0) state.isEmergencyAmbientListeningAllowed else emergencyAmbientListeningAllowed,
            if (mask and 8 != 0) state.isWalkieTalkieAllowed else walkieTalkieAllowed,
        )
    }
}
