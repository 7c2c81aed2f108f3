/*
 * Mutable attempt count and timestamp; EMPTY starts with zero attempts and timestamp -1.
 */
package app.state2;

public final class PollState {

    public int attempts;
    public long timestamp;

    public static final PollState EMPTY;

    static {
        PollState state = new PollState();
        state.timestamp = -1;
        EMPTY = state;
    }
}
