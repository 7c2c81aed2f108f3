package app.contacts5;

/**
 * Distinct singleton instances. Because none overrides equals, they compare by identity.
 */
public final class ContactUiStateSet extends ContactFilterBase {
  public static final ContactUiStateSet STATE_C = new ContactUiStateSet();
  public static final ContactUiStateSet STATE_D = new ContactUiStateSet();
  public static final ContactUiStateSet STATE_E = new ContactUiStateSet();
  public static final ContactUiStateSet STATE_F = new ContactUiStateSet();
  public static final ContactUiStateSet STATE_G = new ContactUiStateSet();
  public static final ContactUiStateSet STATE_H = new ContactUiStateSet();
  public static final ContactUiStateSet STATE_I = new ContactUiStateSet();
  public static final ContactUiStateSet STATE_J = new ContactUiStateSet();
  public static final ContactUiStateSet STATE_K = new ContactUiStateSet();
  public static final ContactUiStateSet STATE_L = new ContactUiStateSet();
  public static final ContactUiStateSet STATE_M = new ContactUiStateSet();
  public static final ContactUiStateSet STATE_N = new ContactUiStateSet();
}
