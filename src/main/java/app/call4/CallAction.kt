package app.call4

/**
 * The user's answer when a new call is launched during a current one: cancel the launch, or put
 * the current call on hold, or stop it.
 */
enum class CallAction {
    CANCEL,
    HOLD,
    STOP
}
