/*
 * Completes HomeTabsBinding with trivial flag handling, since the layout binds no variables. The
 * mapping constructor fills ten slots and passes slots 5, 6, 1, 2, 3, 4 and 7 to the view
 * constructor. Slots 8 and 9 are mapped but kept by no field.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.tabs.TabLayout;
import com.dormeren.smartms.ui.view.pager.CustomViewPager;

/**
 * Built from ready views, or from an inflated root using sViewsWithIds to find the views.
 */
public final class HomeTabsBindingImpl extends HomeTabsBinding  {

    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131362792, 1);
        sViewsWithIds.put(2131363404, 2);
        sViewsWithIds.put(2131363405, 3);
        sViewsWithIds.put(2131363406, 4);
        sViewsWithIds.put(2131362662, 5);
        sViewsWithIds.put(2131362516, 6);
        sViewsWithIds.put(2131364652, 7);
        sViewsWithIds.put(2131362806, 8);
        sViewsWithIds.put(2131363407, 9);
    }

    /**
     * Unlike the mapping path, this constructor neither tags the root nor calls invalidateAll.
     * mDirtyFlags therefore stays 0, and hasPendingBindings reports false until invalidateAll is
     * called.
     */
    public HomeTabsBindingImpl(Object bindingComponent, View root, RelativeLayout rootLayout, FrameLayout frameContainer,
            ConstraintLayout constraintContainer, TabLayout tabLayout, Toolbar toolbar, CustomViewPager viewPager,
            LinearLayout bottomBar) {
        super(bindingComponent, root, rootLayout, frameContainer, constraintContainer, tabLayout, toolbar, viewPager, bottomBar);
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Sets the single bit that executeBindings clears.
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

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated activity_main.
    public HomeTabsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 10 slots: the root at index 0 plus the nine ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    private HomeTabsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // rootLayout comes from slot 5, not from slot 0, which holds the inflated root itself.
        this(bindingComponent, root, (RelativeLayout) bindings[5], (FrameLayout) bindings[6], (ConstraintLayout) bindings[1], (TabLayout) bindings[2], (Toolbar) bindings[3], (CustomViewPager) bindings[4], (LinearLayout) bindings[7]);
        // Clears whatever tag the root had before setRootTag stores this binding on it.
        root.setTag(null);
        setRootTag(root);
        // Sets flag 0x1, so the binding reports pending work until its first pass.
        invalidateAll();
    }
}
