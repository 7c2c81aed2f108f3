/*
 * Binding for a progress list layout with no variables or observable fields: the constructor pulls
 * seven views out of the inflated layout, passes them to ProgressListBindingBase and clears the
 * root LinearLayout's tag. The dirty flag only records that the constructor's rebind request is
 * still outstanding. executeBindings clears that flag without changing any view.
 */
package app.databinding;

import com.dormeren.smartms.R;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ProgressListBinding extends ProgressListBindingBase {

    /**
     * Assigns slots 1 to 7 of the eight-entry bindings array to views looked up by id; slot 0 is
     * the root LinearLayout.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    /**
     * Starts at -1, but invalidateAll in the constructor overwrites it with 1, the only bit this
     * class sets.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.group_title, 1);
        sViewsWithIds.put(R.id.progress_list_recyclerView, 2);
        sViewsWithIds.put(R.id.separator1, 3);
        sViewsWithIds.put(R.id.linearLayout3, 4);
        sViewsWithIds.put(R.id.demote_member_to_member, 5);
        sViewsWithIds.put(R.id.demote_member_to_listener, 6);
        sViewsWithIds.put(R.id.remove_member, 7);
    }

    public ProgressListBinding(View root, DataBindingComponent bindingComponent) {

        this(root, bindingComponent, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private ProgressListBinding(
            View root,
            DataBindingComponent bindingComponent,
            Object[] bindings
    ) {
        // Each cast assumes the view type in that slot; a layout whose views differ fails here
        // with ClassCastException.
        super(bindingComponent, root, (ProgressBar) bindings[5], (RecyclerView) bindings[6],
                (Button) bindings[7], (CustomFontTextView) bindings[4], (LinearLayout) bindings[3],
                (CustomFontTextView) bindings[1], (View) bindings[2]);

        ((LinearLayout) bindings[0]).setTag(null);

        setRootTag(root);

        invalidateAll();
    }

    @Override
    public final void invalidateAll() {

        synchronized (this) {
            mDirtyFlags = 1L << 0;
        }
        requestRebind();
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
    public final boolean setVariable(int variableId, @Nullable Object variable) {

        // Returns true for every id without storing the value.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
