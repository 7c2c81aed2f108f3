/*
 * Stateless singleton exposed as INSTANCE; it has no other fields or methods.
 */
package app.process3;

public final class Holder {
    public static final Holder INSTANCE = new Holder();
}
