/*
 * Stateless singleton event: use INSTANCE and compare by identity.
 */
package app.contact.actions;


public final class OnCallsHistoryEvent {
    public static final OnCallsHistoryEvent INSTANCE = new OnCallsHistoryEvent();
}
