package app.callstate;

/**
 * Refused event; count is stored as given with no range check.
 */
public final class ParticipantRefused extends ParticipantEvent {

    public final String value;
    public final int count;

    public ParticipantRefused(String value, int count) {
        this.value = value;
        this.count = count;
    }
}
