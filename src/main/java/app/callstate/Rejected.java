/*
 * Participant event for a rejection, carrying one string value set once.
 */
package app.callstate;

public final class Rejected extends ParticipantEvent {

    public final String value;

    public Rejected(String value) {
        this.value = value;
    }
}
