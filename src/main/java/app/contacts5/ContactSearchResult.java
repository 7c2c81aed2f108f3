/*
 * Abstract subtype of ContactUiModel that adds no members of its own.
 */
package app.contacts5;

public abstract class ContactSearchResult extends ContactUiModel {}
