/*
 * Binds an attachment detail row held in a constraint layout. The constructor maps nine child
 * views by id and hands six of them to AttachmentDetailBaseBinding as its named fields. It then
 * clears the root's tag and schedules a first rebind. No variables are bound, so the dirty flag
 * set by invalidateAll and cleared by executeBindings is the only state.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ConstraintItemBinding extends AttachmentDetailBaseBinding {

    /**
     * Each value is the index the constructor reads from the bindings array; index 0 is the root
     * layout.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(2131363312, 1);
        sViewsWithIds.put(2131363358, 2);
        sViewsWithIds.put(2131363368, 3);
        sViewsWithIds.put(2131363359, 4);
        sViewsWithIds.put(2131363356, 5);
        sViewsWithIds.put(2131363357, 6);
        sViewsWithIds.put(2131362660, 7);
        sViewsWithIds.put(2131362764, 8);
        sViewsWithIds.put(2131363313, 9);
    }

    public long mDirtyFlags = -1;

    public ConstraintItemBinding(View view, DataBindingComponent bindingComponent) {
        // Ten slots: the root plus the nine mapped ids.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 10, null, sViewsWithIds));
    }

    private ConstraintItemBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Order follows the base constructor: slot 8 becomes icon, 9 divider, 5 titleText, 6
        // subtitleText, 2 thumbnail and 4 sizeText.
        super(bindingComponent, view, (ImageView) bindings[8], (View) bindings[9], (CustomFontTextView) bindings[5],
                (CustomFontTextView) bindings[6], (ImageView) bindings[2], (CustomFontTextView) bindings[4]);
        // these layouts are only type-checked, they are not bound
        LinearLayout firstLayout = (LinearLayout) bindings[7];
        LinearLayout secondLayout = (LinearLayout) bindings[1];
        LinearLayout thirdLayout = (LinearLayout) bindings[3];
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(view);
        // Runs last, so the rebind request finds the fields and root tag already set.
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
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Any variable id gets true although nothing is stored.
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // Only the flag is cleared, since there is nothing to write to the views.
            mDirtyFlags = 0;
        }
    }
}
