/*
 * Stateless ContactFilterBase subtype exposed through the single INSTANCE field.
 */
package app.contacts5;

public final class ContactUiStateEmpty extends ContactFilterBase {
  public static final ContactUiStateEmpty INSTANCE = new ContactUiStateEmpty();
}
