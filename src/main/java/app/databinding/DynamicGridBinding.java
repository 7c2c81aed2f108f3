/*
 * Binding for a grid layout with no variables: it holds a container and a DynamicGridView through
 * GridBinding, and its dirty flag only tracks whether the rebind requested at construction has
 * run. The public four-argument constructor just forwards to the superclass. The two-argument one
 * maps the inflated views, casts the container and grid, and then invalidates.
 */
package app.databinding;

import com.dormeren.smartms.R;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dormeren.smartms.ui.view.draggableGrid.DynamicGridView;

public final class DynamicGridBinding extends GridBinding {

    public static final android.util.SparseIntArray sViewsWithIds;
    /**
     * Only bit 0 is ever set, by invalidateAll; executeBindings clears it without touching any
     * view.
     */
    public long mDirtyFlags;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.progress_view, 1);
        sViewsWithIds.put(R.id.drag_layout, 2);
    }

    public DynamicGridBinding(Object bindingComponent, View root, RelativeLayout container, DynamicGridView gridView) {
        super(bindingComponent, root, container, gridView);
    }

    @Override
    public final void invalidateAll() {

        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {

        // Returns true for every id without storing the value.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated view_my_business_favorite_process.
    public DynamicGridBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Three slots: the root at 0, the container at 1 and the grid at 2, as the private
        // constructor casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, null));
    }

    private DynamicGridBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (RelativeLayout) bindings[1], (DynamicGridView) bindings[2]);
        // The tags are settled before invalidateAll, which schedules the first rebind.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
