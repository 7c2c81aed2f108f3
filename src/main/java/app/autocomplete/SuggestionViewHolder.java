/*
 * Per-row cache of the TextView, stored as the row view's tag by SuggestionAdapter.
 */
package app.autocomplete;

import android.widget.TextView;

public final class SuggestionViewHolder {
    public TextView textView;

    public SuggestionViewHolder() {
    }
}
