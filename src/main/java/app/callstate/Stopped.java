/*
 * Call state carrying an integer reason code. Equality and hash depend only on that code, so a
 * Stopped built with 3 equals any other Stopped built with 3.
 */
package app.callstate;

import text.StringFormatter;

public final class Stopped extends CallState {
    public final int reason;

    /**
     * Any int is accepted unchanged, including zero and negative codes.
     */
    public Stopped(int code) {
        this.reason = code;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Stopped)) return false;
        Stopped stopped = (Stopped) other;
        return this.reason == stopped.reason;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.reason);
    }

    @Override
    public final String toString() {
        return StringFormatter.appendAndBuild(new StringBuilder("Stopped(reason="), this.reason, ")");
    }
}
