/*
 * Checked exception with no message; it holds no state beyond what Exception holds.
 */
package com.dormeren.smartms.lib.core.exception;

public class MessageNotReceivedException extends Exception {
  private static final long serialVersionUID = 2915646722218106832L;

  public MessageNotReceivedException() {
  }
}
