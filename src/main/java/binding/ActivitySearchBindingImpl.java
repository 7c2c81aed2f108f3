/*
 * Concrete binding for the search layout. The two-argument constructor has mapBindings fill a
 * 5-slot array from the viewIds table, and the private constructor casts the slots to the search
 * bar, empty text, result list and root layout. After construction the binding marks itself dirty
 * and requests a rebind. With no variables, a binding pass only clears dirtyFlags under the
 * object's lock.
 */
package binding;

import androidx.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.scheduling.ui.view.CustomTextView;
import com.dormeren.smartms.scheduling.ui.view.SearchBarView;

public final class ActivitySearchBindingImpl extends ActivitySearchBinding  {

    /**
     * Maps four view ids to slots 1 to 4 of the 5-slot array that mapBindings fills.
     */
    public static final SparseIntArray viewIds = new SparseIntArray();

    public long dirtyFlags;

    static {
        viewIds.put(2131362154, 1);
        viewIds.put(2131362039, 2);
        viewIds.put(2131362040, 3);
        viewIds.put(2131362041, 4);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public ActivitySearchBindingImpl(Object _bindingComponent, View _root, SearchBarView searchBar, CustomTextView emptyText, RecyclerView resultList, RelativeLayout root) {
        super(_bindingComponent, _root, searchBar, emptyText, resultList, root);
    }

    /** The generated form: maps the layout's 5 binding slots from the inflated root. */
    public ActivitySearchBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, viewIds));
    }

    private ActivitySearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 2, 3 and 4 supply the search bar, empty text and result list; slot 0 supplies the
        // root layout.
        this((Object) bindingComponent, root, (SearchBarView) bindings[2], (CustomTextView) bindings[3], (RecyclerView) bindings[4], (RelativeLayout) bindings[0]);
        // The value -1 marks everything dirty until invalidateAll sets it to 1 and requests the
        // first binding pass.
        dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        // There are no expressions to evaluate, so the pass only clears the flags.
        synchronized(this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reading under the same lock as the writers keeps the 64-bit flag from being seen
        // half-written.
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }
}
