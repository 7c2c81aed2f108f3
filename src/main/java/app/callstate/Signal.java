/*
 * Base for the mute and unmute signals under the common marker type.
 */
package app.callstate;

public abstract class Signal implements CallMarker {
}
