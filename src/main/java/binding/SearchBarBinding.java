/*
 * Abstract data-binding holder for a search bar layout: it exposes the root LinearLayout, the back
 * and clear ImageButtons and the AutoCompleteTextView input as final fields, so callers reach
 * these views without lookups.
 */
package binding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

public abstract class SearchBarBinding extends ViewDataBinding {
    public final ImageButton backButton;
    public final ImageButton clearButton;
    public final LinearLayout container;
    public final AutoCompleteTextView searchInput;

    public SearchBarBinding(Object bindingComponent, View view, LinearLayout container, ImageButton backButton, ImageButton clearButton, AutoCompleteTextView searchInput) {
        // Passes 0 as the count of observable local fields, so no field-change listeners are
        // registered.
        super(bindingComponent, view, 0);
        this.container = container;
        this.backButton = backButton;
        this.clearButton = clearButton;
        this.searchInput = searchInput;
    }
}
