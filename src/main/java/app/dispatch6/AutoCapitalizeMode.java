/*
 * Enumerates four auto-capitalization modes: none, words, sentences, or every character.
 */
package app.dispatch6;

public enum AutoCapitalizeMode {
  NONE,
  WORDS,
  SENTENCES,
  CHARACTERS
}
