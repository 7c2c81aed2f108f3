/*
 * Participant event for someone joining, holding one string value.
 */
package app.callstate;

public final class Joined extends ParticipantEvent {

    public final String value;
    public Joined(String value) {
        this.value = value;
    }
}
