/*
 * Ringing is a stateless active state, used through its shared INSTANCE.
 */
package app.callstate;

public final class Ringing extends ActiveState {
    public static final Ringing INSTANCE = new Ringing();
}
