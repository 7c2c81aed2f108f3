/*
 * Declares no methods, so implementing it adds only the type itself.
 */
package app.lazy;

public interface LazyMarker {
}
