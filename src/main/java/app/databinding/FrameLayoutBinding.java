/*
 * Binds a layout whose only named view is a FrameLayout and which has no variables. The
 * two-argument constructor maps the inflated view into two slots and passes slot 1 up as the
 * frame. It then clears the root tag, records this binding on the root and schedules a rebind. The
 * dirty flag is set by invalidateAll and cleared by executeBindings.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

public final class FrameLayoutBinding extends SingleFrameBinding {

    /**
     * Starts at 0; the mapping constructor raises it to 0x1 through invalidateAll.
     */
    public long mDirtyFlags;

    public FrameLayoutBinding(Object bindingComponent, View root,
        FrameLayout frameLayout) {
        super(bindingComponent, root, frameLayout);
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
    public final boolean setVariable(int variableId, Object variable) {
        return true;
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

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated emergency_header_bar_view.
    public FrameLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Two slots: the root at 0 and the frame at 1. No include or id tables are given, so
        // mapBindings finds views by their binding tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }

    private FrameLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Delegates to the public constructor, so SingleFrameBinding stores the frame before the
        // root tag is changed.
        this(bindingComponent, root, (FrameLayout) bindings[1]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
