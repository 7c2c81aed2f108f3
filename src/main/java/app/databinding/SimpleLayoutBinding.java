/*
 * Binding for a layout that declares no variables and writes nothing to its views. The single flag
 * bit only records that a rebind was requested, and executeBindings just clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

public final class SimpleLayoutBinding extends EmptyBindingBase {

    /**
     * Only bit 0x1 is used, set by invalidateAll and cleared by executeBindings, always under
     * synchronized(this).
     */
    public long dirtyFlags;

    public SimpleLayoutBinding(Object bindingComponent, View root,int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }


    /**
     * Clearing under the lock makes hasPendingBindings return false once this pass has run.
     */
    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Reports every id as set while storing nothing.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /**
     * One id-to-slot entry, slot 1 of the two slots requested by the public constructor.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131363921, 1);
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated item_loading.
    public SimpleLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    /**
     * Passes 0 as the local field count, matching onFieldChange, which observes nothing.
     */
    private SimpleLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, 0);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
