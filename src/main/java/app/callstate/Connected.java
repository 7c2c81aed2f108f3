/*
 * Connected is a stateless active state used through one shared instance.
 */
package app.callstate;

public final class Connected extends ActiveState {
    public static final Connected INSTANCE = new Connected();
}
