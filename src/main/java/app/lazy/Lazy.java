/*
 * Declares a single getter for a value that may be computed on demand.
 */
package app.lazy;

public interface Lazy {
    Object getValue();
}
