/*
 * Names five header button kinds: left, center, right, back and a search bar.
 */
package app.dispatch6;

public enum HeaderButtonType {
  LEFT,
  CENTER,
  RIGHT,
  BACK,
  SEARCH_BAR
}
