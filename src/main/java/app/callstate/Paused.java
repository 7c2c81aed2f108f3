/*
 * Paused is a stateless call state, shared as one singleton instance.
 */
package app.callstate;

public final class Paused extends CallState {
    public static final Paused INSTANCE = new Paused();
}
