/*
 * Mutable timer state. The two-argument constructor stores the range and marks the state active,
 * while the empty constructor leaves active false and both bounds at 0.
 */
package app.channel;

public final class ValviRoTimerState {

    public boolean active;

    public int rangeStart;

    public int rangeEnd;

    public ValviRoTimerState(int rangeStart, int rangeEnd) {

        this.active = true;

        this.rangeStart = rangeStart;

        this.rangeEnd = rangeEnd;

    }

    public ValviRoTimerState() {}

}
