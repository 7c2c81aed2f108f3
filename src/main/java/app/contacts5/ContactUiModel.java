/*
 * Empty abstract root extended by the contact error, result and idle models.
 */
package app.contacts5;

public abstract class ContactUiModel {}
