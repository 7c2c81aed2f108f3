package app.callstate;

/**
 * Missed event; count is stored as given with no range check.
 */
public final class Missed extends Event2 {

    public final String value;
    public final int count;

    public Missed(String value, int count) {
        this.value = value;
        this.count = count;
    }
}
