package app.ixnotro

/**
 * A StateFlow drops a copy that equals its current value. A change that leaves every field equal
 * therefore reaches no collector.
 */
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
)
