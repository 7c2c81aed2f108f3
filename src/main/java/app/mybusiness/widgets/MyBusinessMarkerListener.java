/*
 * Interface with no methods, so implementing it adds no behavior.
 */
package app.mybusiness.widgets;

public interface MyBusinessMarkerListener {}
