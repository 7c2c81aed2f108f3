/*
 * Marks call states that count as active, such as connected, held or ringing.
 */
package app.callstate;

public abstract class ActiveState extends CallState {
}
