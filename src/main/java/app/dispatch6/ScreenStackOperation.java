/*
 * The two stack operations: pushing a screen or popping one.
 */
package app.dispatch6;

public enum ScreenStackOperation {
  PUSH,
  POP
}
