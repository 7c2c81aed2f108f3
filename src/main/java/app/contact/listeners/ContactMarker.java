/*
 * Empty marker interface; implementers gain no methods or behaviour.
 */
package app.contact.listeners;

public interface ContactMarker {

}
