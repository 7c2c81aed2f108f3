/*
 * Built from a root view, it has mapBindings fill two slots, the root and the included binding;
 * the private constructor passes the included binding to the parent, clears the root's layout tag,
 * registers header as contained, tags the root with this binding and calls invalidateAll. Rebinds,
 * pending checks and lifecycle owners are all passed on to header. The three-argument public
 * constructor calls only the parent constructor, so none of that set-up runs on that path.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

/**
 * Binding for a layout that wraps one included select-contact layout, reached through the
 * inherited header field.
 */
public final class SelectContactBinding extends ContentHeaderBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    static {
        // Two slots: slot 0 is the root holding the include, slot 1 its binding; no view map is
        // given, so no other views are collected.
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0, 
            new String[] {"base_select_contact_view"},
            new int[] {1},
            new int[] {2131558576});
    }

    public SelectContactBinding(@Nullable Object bindingComponent, @NonNull View root, BaseSelectContactBinding base) {
        super(bindingComponent, root, base);
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x2 stands for a full invalidation; 0x1 is set only by
                // onChangeSelectContactLayout.
                mDirtyFlags = 0x2L;
        }
        header.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (header.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        header.setLifecycleOwner(lifecycleOwner);
    }


    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSelectContactLayout((BaseSelectContactBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeSelectContactLayout(BaseSelectContactBinding selectContactLayout, int fieldId) {
        // field id 0 means any property changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Own flags are cleared and the included binding's pending work runs in the same pass.
        executeBindingsOn(header);
    }
    // dirty flag
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): selectContactLayout
        flag 1 (0x2L): null
    flag mapping end*/

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated fragment_contact_kt.
    public SelectContactBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, null));
    }

    private SelectContactBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (BaseSelectContactBinding) bindings[1]);
        root.setTag(null);
        setContainedBinding(header);
        setRootTag(root);
        invalidateAll();
    }
}
