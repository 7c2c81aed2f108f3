/*
 * Contract for objects that supply a custom font as a String value.
 */
package app.autocomplete;

public interface CustomFontProvider {
    String getCustomFont();
}
