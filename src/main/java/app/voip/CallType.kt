package app.voip

/**
 * The state of the waiting call that WaitingVoipSessionViewModel.contactFlow carries and the waiting
 * screen's CallStatusUpdater draws (status text, icon and colours per state). The values are the
 * ones that screen handles: the call's own progress (trying, ringing, pending, accepted, on hold,
 * rejected) and the account registration it depends on (registering, failed, unregistered — the
 * last two also refresh the screen's buttons).
 */
enum class CallType {
    TRYING,
    RINGING,
    PENDING,
    ACCEPTED,
    ON_HOLD,
    REJECTED,
    REGISTERING,
    REGISTRATION_FAILED,
    UNREGISTERED
}
