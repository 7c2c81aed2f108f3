/*
 * Completes ThreadListBinding for a layout with no variables. The public constructor fills ten
 * slots through sViewsWithIds and passes eight of them to the superclass. It also casts slot 5 to
 * LinearLayout and clears the root's tag. The flag methods then only set, test and clear one bit.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ThreadListBindingImpl extends ThreadListBinding  {

    /**
     * Maps each view resource id to its slot index; slot 0 is the RelativeLayout root and has no
     * entry.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131363088, 1);
        sViewsWithIds.put(2131363248, 2);
        sViewsWithIds.put(2131363087, 3);
        sViewsWithIds.put(2131362876, 4);
        sViewsWithIds.put(2131364522, 5);
        sViewsWithIds.put(2131364525, 6);
        sViewsWithIds.put(2131363086, 7);
        sViewsWithIds.put(2131364550, 8);
        sViewsWithIds.put(2131364551, 9);
    }

    public ThreadListBindingImpl(@NonNull View root, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // Ten slots: the root plus the nine table entries.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }
    private ThreadListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The two RecyclerViews come from slots 4 and 2 and become the first and fifth arguments;
        // this order must match the superclass constructor's parameters.
        super(bindingComponent, root
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (com.dormeren.smartms.ui.view.customfont.CustomFontTextView) bindings[7]
            , (android.widget.ProgressBar) bindings[3]
            , (com.dormeren.smartms.contact.view.SwitchViewKt) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (com.dormeren.smartms.messaging.view.ThreadBottomBarKt) bindings[6]
            , (com.dormeren.smartms.ui.view.customfont.CustomFontTextView) bindings[8]
            , (com.dormeren.smartms.ui.view.OperationalStatusButton) bindings[9]
            );
        // view 5 is only checked for its type, no field keeps it
        android.widget.LinearLayout layout = (android.widget.LinearLayout) bindings[5];
        ((android.widget.RelativeLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flag with 0x1, so hasPendingBindings is true until the
        // first pass.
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
            // Reports every id as set, though nothing is stored.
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
}
