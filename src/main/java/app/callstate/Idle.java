/*
 * Idle is a stateless call state, held as one shared instance.
 */
package app.callstate;

public final class Idle extends CallState {

    public static final Idle INSTANCE = new Idle();
}
