/*
 * Fixed set of fourteen stateless ContactFilterBase constants, one per named option. The class has
 * no fields and no equals override, so the constants differ only by identity and must be compared
 * by reference; a newly constructed instance would never equal any of them.
 */
package app.contacts5;

public final class ContactUiStateSet extends ContactFilterBase {
  public static final ContactUiStateSet FREE_CALL = new ContactUiStateSet();
  public static final ContactUiStateSet CELLULAR_CALL = new ContactUiStateSet();
  public static final ContactUiStateSet CALL_OUT = new ContactUiStateSet();
  public static final ContactUiStateSet VIDEO_CALL = new ContactUiStateSet();
  public static final ContactUiStateSet VIDEO_STREAMING = new ContactUiStateSet();
  public static final ContactUiStateSet CONFERENCE_CALL = new ContactUiStateSet();
  public static final ContactUiStateSet GEOLOCATION = new ContactUiStateSet();
  public static final ContactUiStateSet OPEN_CHAT = new ContactUiStateSet();
  public static final ContactUiStateSet COPY_CONTACT = new ContactUiStateSet();
  public static final ContactUiStateSet OPEN_PROCESS = new ContactUiStateSet();
  public static final ContactUiStateSet ADD_OR_REMOVE_CONTACT = new ContactUiStateSet();
  public static final ContactUiStateSet FAVORITES = new ContactUiStateSet();
  public static final ContactUiStateSet ADD_FAVORITE = new ContactUiStateSet();
  public static final ContactUiStateSet REMOVE_FAVORITE = new ContactUiStateSet();
}
