package app.ixnotro

/**
 * Represents the UI state of the more features screen.
 *
 *
 * @param isPositiveSecurityAllowed Checks if the permission for positive security is allowed.
 * @param isDradaVoDetectionAllowed Checks if the permission for Man Down detection is allowed.
 * @param isMyBusinessAllowed Checks if the permission to access My Business feature is allowed.
 * @param isUserAvailabilityAllowed Checks if the permission to modify user availability is allowed.
 * @param isGeolocationStatusModificationAllowed Checks if the permission to modify geolocation status is allowed.
 * @param userDisplayName The user's display name.
 * @param showMyRules Shows rules for features.
 * @param isAccessToValviRoBlocked Checks if access to the Lone Worker feature is blocked.
 * @param isSettingsModificationAllowed Checks if the permission for settings modification is allowed.
 * @param canShowBadger Checks whether the badge is visible or not.
 */
data class IxnoTroUIState(
    val isPositiveSecurityAllowed: Boolean,
    val isDradaVoDetectionAllowed: Boolean,
    val isMyBusinessAllowed: Boolean,
    val isUserAvailabilityAllowed: Boolean,
    val isGeolocationStatusModificationAllowed: Boolean,
    val userDisplayName: String,
    val showMyRules: Boolean,
    val isAccessToValviRoBlocked: Boolean,
    val canShowBadger: Boolean,
    val isSettingsModificationAllowed: Boolean,
    // The VoIP and lone worker flags and the auto-response status IxnoTroViewModel keeps from its
    // feature flows; the screen does not show them.
    val callOutAllowed: Boolean = false,
    val freeCallAllowed: Boolean = false,
    val videoCallAllowed: Boolean = false,
    val walkieTalkieCallAllowed: Boolean = false,
    val broadcastVideoAllowed: Boolean = false,
    val valviRoProtectionAllowed: Boolean = false,
    val autoResponseStatus: String = ""
)
