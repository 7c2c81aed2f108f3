/*
 * Binds a layout holding a list and a progress bar, with no variables. The mapping constructor
 * fills a three-slot view array, passes the list and progress views to GroupDetailsBinding with a
 * null root layout, and then flags itself dirty. executeBindings only clears that flag, so a
 * pending rebind finishes without touching any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class PagedListBinding extends GroupDetailsBinding  {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at 0 and holds 0x1 only between invalidateAll and the next executeBindings.
     */
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(2131362586, 1);
        sViewsWithIds.put(2131362587, 2);
    }

    /** Built by DataBinderMapperImpl for layout/fragment_group_details_0: slot 1 the list, 2 the progress. */
    public PagedListBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private PagedListBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No RelativeLayout is looked up here; null is passed in its place.
        this(bindingComponent, root, (RecyclerView) bindings[1], (ProgressBar) bindings[2], null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Takes the views directly and skips mapBindings, setRootTag and invalidateAll, so none of
     * that setup happens for bindings built this way.
     */
    public PagedListBinding(Object bindingComponent, View root, RecyclerView recyclerView, ProgressBar progressBar,
            RelativeLayout rootLayout) {
        super(bindingComponent, root, recyclerView, progressBar, rootLayout);
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
