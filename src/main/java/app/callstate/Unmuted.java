/*
 * Unmuted is a stateless signal, referenced through its single INSTANCE.
 */
package app.callstate;

public final class Unmuted extends Signal {
    public static final Unmuted INSTANCE = new Unmuted();
}
