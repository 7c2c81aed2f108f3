/*
 * Checked exception carrying no message; callers tell the failure apart by its type.
 */
package com.dormeren.smartms.lib.core.exception;

public class InvalidMessageException extends Exception {
  private static final long serialVersionUID = 5784496752933960115L;

  public InvalidMessageException() {
  }
}
