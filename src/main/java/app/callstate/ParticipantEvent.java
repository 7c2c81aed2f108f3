/*
 * Base for events about call participants, next to states and signals.
 */
package app.callstate;

public abstract class ParticipantEvent implements CallMarker {
}
