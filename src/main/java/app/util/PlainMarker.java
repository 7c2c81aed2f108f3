/*
 * Empty interface that declares no methods or constants and serves only as a type tag.
 */
package app.util;

public interface PlainMarker {
}
