/*
 * Gives typed access to the views of one inflated layout without any data variables, so
 * executeBindings only resets the dirty flag. Construction runs mapBindings over an 8-slot array
 * indexed through sViewsWithIds and hands slots 2 to 7 to the super constructor. It then replaces
 * the root's tag with this binding and calls invalidateAll to queue a first, empty bind pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dormeren.smartms.ui.view.BaseSearchViewDark;
import com.dormeren.smartms.ui.view.channel.CustomRecyclerView;
import com.dormeren.smartms.ui.view.contact.ContactSelectedView;
import com.dormeren.smartms.voip.view.VoipChannelBottomBarKt;

public final class ChannelSearchBinding extends ContactSelectionBinding {

    /**
     * Resource id to slot index for mapBindings, with slot 0 left for the root; the array size
     * passed to mapBindings must exceed the largest slot here, 7.
     */
    public static final SparseIntArray sViewsWithIds;

    public long mDirtyFlags;

    static {
        SparseIntArray ids = new SparseIntArray();
        sViewsWithIds = ids;
        ids.put(2131362900, 1);
        sViewsWithIds.put(2131364144, 2);
        sViewsWithIds.put(2131364145, 3);
        sViewsWithIds.put(2131362296, 4);
        sViewsWithIds.put(2131362122, 5);
        sViewsWithIds.put(2131362969, 6);
        sViewsWithIds.put(2131362437, 7);
    }

    public ChannelSearchBinding(Object component, View root, CustomRecyclerView recyclerView, BaseSearchViewDark searchView, View divider, VoipChannelBottomBarKt bottomBar, Toolbar toolbar, ContactSelectedView selectedView) {
        super(component, root, recyclerView, searchView, divider, bottomBar, toolbar, selectedView);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 1L;
        }

        // Queues a bind pass; hasPendingBindings reports true from the flag set above until
        // executeBindings clears it.
        this.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        return true;
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated activity_select_favorite_channel.
    public ChannelSearchBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private ChannelSearchBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the super constructor's parameter order, not slot order: slot 6 is the
        // CustomRecyclerView and slot 2 the bottom bar.
        this(bindingComponent, root, (CustomRecyclerView) bindings[6], (BaseSearchViewDark) bindings[4], (View) bindings[7], (VoipChannelBottomBarKt) bindings[2], (Toolbar) bindings[3], (ContactSelectedView) bindings[5]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
