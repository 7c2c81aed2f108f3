package viewholders

/**
 * State of a call participant as the participant list shows it: attending (connected), invited
 * (being called), on hold, or reconnecting (dropped).
 */
enum class ParticipantState {
    PARTICIPANT_ATTENDING,
    PARTICIPANT_INVITED,
    PARTICIPANT_ON_HOLD,
    PARTICIPANT_RECONNECTING
}
