/*
 * Maps a LinearLayout-rooted container layout into ComposeContainerBaseBinding's fields and keeps
 * only the dirty-flag bookkeeping data binding requires. No variables or observables are bound, so
 * executeBindings touches no view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dormeren.smartms.ui.view.LockableViewPager;
import com.dormeren.smartms.ui.view.OperationalStatusButton;
import com.dormeren.smartms.ui.view.contact.SwitchView;

public final class ComposeContainerBinding extends ComposeContainerBaseBinding {

    public long mDirtyFlags;
    /**
     * Maps view ids to array slots 1 to 6. Slot 0 is left for the root, which mapBindings fills on
     * its own.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131363745, 1);
        sViewsWithIds.put(2131364777, 2);
        sViewsWithIds.put(2131363016, 3);
        sViewsWithIds.put(2131362954, 4);
        sViewsWithIds.put(2131363013, 5);
        sViewsWithIds.put(2131363015, 6);
    }

    public ComposeContainerBinding(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        // Seven slots cover the root plus the six ids listed above.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 7, (ViewDataBinding.IncludedLayouts) null, sViewsWithIds));
    }

    private ComposeContainerBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // The slots are passed in the order the base constructor expects: 4 header, 5 status, 6
        // add button, 3 pager, 1 switch, 2 footer.
        super(bindingComponent, root, (LinearLayout) bindings[4], (OperationalStatusButton) bindings[5], (FloatingActionButton) bindings[6], (LockableViewPager) bindings[3], (SwitchView) bindings[1], (LinearLayout) bindings[2]);

        // Overwritten by invalidateAll two lines later.
        mDirtyFlags = -1L;

        ((RelativeLayout) bindings[0]).setTag((Object) null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag used, and executeBindings simply clears it.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Nothing is stored, and true is returned for every id.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Clearing the flags is the whole pass, so hasPendingBindings returns false afterward
        // until the next invalidateAll.
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }
}
