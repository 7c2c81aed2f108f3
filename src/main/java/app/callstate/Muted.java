/*
 * Muted is a stateless signal, referenced through its single INSTANCE.
 */
package app.callstate;

public final class Muted extends Signal {
    public static final Muted INSTANCE = new Muted();
}
