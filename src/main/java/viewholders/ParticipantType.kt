package viewholders

/**
 * Participant type codes of UiParticipant.participantType (STWVCall.getParticipantType): 2 is a
 * group alias met through an inter-AS regroup (getExternalParticipantType), 3 a supervisor.
 */
object ParticipantType {
    const val VIRTUAL_GROUP = 2
    const val SUPERVISOR = 3
}
