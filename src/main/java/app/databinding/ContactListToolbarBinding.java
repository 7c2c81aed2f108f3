/*
 * Concrete binding over ContactListBinding2 that maps eleven slots of an inflated layout into its
 * eight view fields and binds no data. mapBindings fills an array from sViewsWithIds, and the
 * private constructor casts chosen slots up to the abstract parent. It then tags the root with
 * this binding and calls invalidateAll, so one empty bind pass is scheduled, after which
 * executeBindings just clears mDirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.ui.view.BaseSearchViewDark;
import com.dormeren.smartms.ui.view.contact.ContactSelectedView;
import com.dormeren.smartms.voip.view.VoipChannelBottomBarKt;

public final class ContactListToolbarBinding extends ContactListBinding2 {

    /**
     * Ten ids take slots 1 to 10 and slot 0 is the root, hence the array size of 11 at the
     * mapBindings call.
     */
    public static final SparseIntArray sViewsWithIds;

    /**
     * Zero when no pass is pending; invalidateAll sets it to 1. All access is inside
     * synchronized(this).
     */
    public long mDirtyFlags;

    static {
        SparseIntArray ids = new SparseIntArray();
        sViewsWithIds = ids;
        ids.put(2131364146, 1);
        sViewsWithIds.put(2131364148, 2);
        sViewsWithIds.put(2131364149, 3);
        sViewsWithIds.put(2131362296, 4);
        sViewsWithIds.put(2131362516, 5);
        sViewsWithIds.put(2131364652, 6);
        sViewsWithIds.put(2131362806, 7);
        sViewsWithIds.put(2131362671, 8);
        sViewsWithIds.put(2131364147, 9);
        sViewsWithIds.put(2131362672, 10);
    }

    public ContactListToolbarBinding(Object component, View root, BaseSearchViewDark searchView, RecyclerView recyclerView, View divider, FrameLayout container, VoipChannelBottomBarKt bottomBar, Toolbar toolbar, ContactSelectedView selectedView, LinearLayout rootLayout) {
        super(component, root, searchView, recyclerView, divider, container, bottomBar, toolbar, selectedView, rootLayout);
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

        this.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The parent passes a local field count of 0, so nothing is observed and no change is ever
        // reported.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        return true;
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated activity_selected_pin_conversations.
    public ContactListToolbarBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }

    private ContactListToolbarBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from argument order: the search view comes from slot 4, the
        // RecyclerView from slot 8 and the root LinearLayout field from slot 7.
        this(bindingComponent, root, (BaseSearchViewDark) bindings[4], (RecyclerView) bindings[8], (View) bindings[9], (FrameLayout) bindings[5], (VoipChannelBottomBarKt) bindings[2], (Toolbar) bindings[3], (ContactSelectedView) bindings[6], (LinearLayout) bindings[7]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
