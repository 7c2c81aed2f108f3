/*
 * An Error subclass that carries only a message, passed straight to Error.
 */
package app.lazy;

public final class UninitializedError extends Error {
    public UninitializedError(String message) {
        super(message);
    }
}
