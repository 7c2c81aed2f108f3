/*
 * Binds a list layout whose only mapped view is a RecyclerView, with no variables and no observed
 * fields. The component constructor maps the inflated views into two slots, passes slot 1 up to
 * the base class, tags the root and calls invalidateAll, which sets the one dirty flag and asks
 * for a rebind. executeBindings then just clears that flag, so hasPendingBindings is true only
 * between those two steps and no data ever reaches the views.
 */
package app.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ChatListItemBinding extends MessageListBinding  {

    public long mDirtyFlags;

    public ChatListItemBinding(Object bindingComponent, View root, RecyclerView avatarImage) {
        super(bindingComponent, root, avatarImage);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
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
    public final void invalidateAll() {
        synchronized (this) {
            // Any nonzero value counts as pending, and 1 is the only nonzero value this class
            // writes.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated fragment_calls_history.
    public ChatListItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }

    private ChatListItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (RecyclerView) bindings[1]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
