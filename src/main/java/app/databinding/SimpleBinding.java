/*
 * Concrete BaseSimpleBinding for a layout with nothing to bind: the two-argument constructor maps
 * only the root into a one-slot array, clears its tag, records this binding on it and marks a
 * first pass. executeBindings just clears that flag, and setVariable reports success for any id
 * without storing anything.
 */
package app.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Implementation of BaseSimpleBinding with no variables to bind.
 */
public final class SimpleBinding extends BaseSimpleBinding  {

    public SimpleBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount
        );
    }

    public SimpleBinding(DataBindingComponent component, View root) {
        // One slot, no includes and no id table, so only the root view in slot 0 is mapped.
        this(component, root, mapBindings(component, root, 1, null, null));
    }

    private SimpleBinding(DataBindingComponent component, View root, Object[] bindings) {
        // Chains to the public constructor with zero observable slots.
        this(component, root, 0);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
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
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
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
    // dirty flag
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
