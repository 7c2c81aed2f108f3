/*
 * Participant event for someone leaving, holding one string value.
 */
package app.callstate;

public final class Left extends ParticipantEvent {

    public final String value;
    public Left(String value) {
        this.value = value;
    }
}
