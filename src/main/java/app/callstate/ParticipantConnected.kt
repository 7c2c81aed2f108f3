/*
 * Participant event reporting that the named participant connected.
 */
package app.callstate

class ParticipantConnected(participantName: String) : ParticipantEvent() {

    @JvmField
    val participantName: String = participantName
}
