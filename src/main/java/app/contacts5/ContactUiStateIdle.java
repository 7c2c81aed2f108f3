/*
 * Stateless ContactUiModel subtype exposed through the single INSTANCE field.
 */
package app.contacts5;

public final class ContactUiStateIdle extends ContactUiModel {
  public static final ContactUiStateIdle INSTANCE = new ContactUiStateIdle();
}
