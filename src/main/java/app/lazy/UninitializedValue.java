/*
 * Single sentinel instance that marks a lazy slot as not yet holding a value; it is compared by
 * identity.
 */
package app.lazy;

public final class UninitializedValue {
    public static final UninitializedValue UNINITIALIZED = new UninitializedValue();
}
