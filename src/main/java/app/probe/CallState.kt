package app.probe

/** State of the probe test call, as the probe call manager and the scenario track it. */
enum class CallState {
    CALL_ENDED,
    CALL_SCHEDULED,
    CALL_ONGOING,
    IN_CALL
}
