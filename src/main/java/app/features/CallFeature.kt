package app.features

/**
 * An action offered on a call screen (the "more options" menus of live and channel calls; the
 * server's supported-feature list, filtered by AllowedFeatureHandler.calculateAllowedFeatureList).
 *
 * The menus switch on the ordinal (DialogClickListener3 kinds 3 and 8, LiveCallClickListener):
 * in a channel call 1 is the reach-back request to the dispatcher and 7 the broadcast video, any
 * other the contact detail; in a live call 0 and 1 are the first two actions. The other positions
 * are not readable from the callers.
 */
enum class CallFeature {
    HOLD,
    REACH_BACK_REQUEST,
    RESUME,
    MERGE_CALL,
    ADD_CONTACT,
    CONTACT_DETAIL,
    GEOLOCATION,
    BROADCAST_VIDEO,
    GO_TO_CONVERSATION,
    URGENT_REACH_BACK_REQUEST,
}
