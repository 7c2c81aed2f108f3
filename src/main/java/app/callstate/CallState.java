/*
 * Base of all call states; it adds nothing beyond the marker type.
 */
package app.callstate;

public abstract class CallState implements CallMarker {
}
