/*
 * Participant event for a failure, carrying one string value set once.
 */
package app.callstate;

public final class Failed extends ParticipantEvent {

    public final String value;
    public Failed(String value) {
        this.value = value;
    }
}
