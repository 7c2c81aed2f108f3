/*
 * Declares no members; implementing it adds only the type itself.
 */
package app.runtime;

public interface MarkerInterface {
}
