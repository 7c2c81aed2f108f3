/*
 * Concrete calling-tabs binding with no variables: it finds the layout's views by id, hands them
 * to BaseCallingTabsBinding and keeps a dirty flag only to report a pending first pass. The public
 * constructor runs mapBindings over seven slots, slot 0 being the root layout and slots 1 to 6
 * coming from the id table, and the private one casts each slot. executeBindings just clears the
 * flag, and setVariable accepts any id without storing it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dormeren.smartms.simplifiedTelephony.view.DefaultCallingTabLayout;


public final class CallingTabsBinding extends BaseCallingTabsBinding  {
    
    /**
     * Maps each view id to the bindings array slot that mapBindings fills with that view; slot 0
     * is left for the root.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(2131364450, 1);
        sViewsWithIds.put(2131364481, 2);
        sViewsWithIds.put(2131364776, 3);
        sViewsWithIds.put(2131363406, 4);
        sViewsWithIds.put(2131362889, 5);
        sViewsWithIds.put(2131362742, 6);
    }

    public CallingTabsBinding(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    private CallingTabsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // An empty slot 1 yields a null content holder; otherwise the same view is passed as both
        // arguments of ContentHolderBinding.
        super(bindingComponent, root
            , (FloatingActionButton) bindings[6]
            , (LinearLayout) bindings[5]
            , (Toolbar) bindings[4]
            , bindings[1] != null ? new ContentHolderBinding((View) bindings[1], (View) bindings[1]) : null
            , (DefaultCallingTabLayout) bindings[2]
            , (ViewPager2) bindings[3]
            );
        ((RelativeLayout) bindings[0]).setTag(null);
        // Records this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Resets to the single initial-pass flag under the lock, replacing the all-ones start
            // value; requestRebind then schedules executeBindings.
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
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
