/*
 * Concrete binding for the search bar, built through the public two-argument constructor:
 * mapBindings collects four view slots from the inflated root, the private constructor casts them
 * into the fields, tags the root and schedules a rebind. dirtyFlags is the only state, read and
 * written under the instance lock: invalidateAll sets it, executeBindings clears it and
 * hasPendingBindings reports it. No variables or observable fields are bound.
 */
package binding;

import androidx.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public final class SearchBarBindingImpl extends SearchBarBinding {
    public static final SparseIntArray viewIdMap;
    public long dirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(2131364795, 1);
        sparseIntArray.put(2131364797, 2);
        sparseIntArray.put(2131364796, 3);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // There is no bound expression to evaluate, so running the bindings only clears the
            // pending state.
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // The flag is set before the rebind request, so hasPendingBindings returns true until
            // executeBindings runs.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Reports every variable id as handled and stores nothing.
        return true;
    }

    public SearchBarBindingImpl(Object bindingComponent, View view, LinearLayout container, ImageButton backButton, ImageButton clearButton, AutoCompleteTextView searchInput) {
        super(bindingComponent, view, container, backButton, clearButton, searchInput);
    }

    /** The generated form: maps the layout's 4 binding slots from the inflated root. */
    public SearchBarBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
    }

    private SearchBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order matters: slot 0 is the container, 1 the back button, 3 the clear button and 2
        // the input, so the last two slots are swapped against the parameter order.
        this((Object) bindingComponent, root, (LinearLayout) bindings[0], (ImageButton) bindings[1], (ImageButton) bindings[3], (AutoCompleteTextView) bindings[2]);
        // All bits are set here, and invalidateAll then overwrites the value with 1.
        dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        // Links the root view to this binding so the data-binding utilities can find it from the
        // view.
        setRootTag(root);
        invalidateAll();
    }
}
