/*
 * Held is a stateless active state used through its single shared INSTANCE.
 */
package app.callstate;

public final class Held extends ActiveState {
    public static final Held INSTANCE = new Held();
}
