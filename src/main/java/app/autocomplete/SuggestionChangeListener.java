/*
 * Callback contract with one no-argument method that signals the suggestions changed.
 */
package app.autocomplete;

public interface SuggestionChangeListener {
    void notifyChanged();
}
