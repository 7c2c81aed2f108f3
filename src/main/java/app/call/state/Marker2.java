/*
 * Empty interface declaring no members, so implementing it adds no obligations.
 */
package app.call.state;

public interface Marker2 {
}
