/*
 * Empty common type shared by call states, participant events and signals.
 */
package app.callstate;

public interface CallMarker {
}
