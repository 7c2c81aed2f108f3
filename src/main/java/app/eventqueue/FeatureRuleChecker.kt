package app.eventqueue

/**
 * Works out which call features a call screen may offer: the supported features that are also
 * allowed by the account's rights and the call state (implemented by AllowedFeatureHandler; the
 * live call screens delegate to it).
 */
interface FeatureRuleChecker {
    fun calculateAllowedFeatureList(
        supportedFeatures: List<*>,
        broadcastVideoAllowed: Boolean,
        geolocationAllowed: Boolean,
        goToConversationAllowed: Boolean,
        callOnHold: Boolean,
        mergeCallAllowed: Boolean,
        contactDetailAllowed: Boolean,
        addContactAllowed: Boolean,
        renvaVelAllowed: Boolean,
        urgentRenvaVelAllowed: Boolean,
        holdResumeDisabled: Boolean,
    ): List<*>
}
