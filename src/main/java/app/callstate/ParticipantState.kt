package app.callstate

/**
 * Carries one participant name per event.
 */
class ParticipantState(participantName: String) : Event2() {

    @JvmField
    val participantName: String = participantName
}
