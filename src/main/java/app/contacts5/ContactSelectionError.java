/*
 * Immutable UI model carrying one int message for a contact selection error; equals and hashCode
 * depend only on that int, so two errors with the same message compare equal.
 */
package app.contacts5;

import text.StringFormatter;

public final class ContactSelectionError extends ContactUiModel {
  public final int message;
  
  public ContactSelectionError(int message) {
    this.message = message;
  }
  
  @Override
  public final boolean equals(Object other) {
    return (this == other) ? true : (!(other instanceof ContactSelectionError) ? false : ((this.message == ((ContactSelectionError)other).message)));
  }
  
  @Override
  public final int hashCode() {
    return Integer.hashCode(this.message);
  }
  
  @Override
  public final String toString() {
    return StringFormatter.appendAndBuild((new StringBuilder("ContactSelectionError(message=")), this.message, ")");
  }
}
