/*
 * Data binding for a row layout with no variables and no observed fields. The constructor maps
 * fourteen view slots, clears the root's tag and marks itself dirty. executeBindings only resets
 * the dirty flag, so a bind pass changes no view. invalidateAll, hasPendingBindings and
 * executeBindings share that flag under the instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ContactItemBinding3 extends ViewDataBinding {
    /**
     * Keys are view ids that mapBindings looks up in the layout; values are their slots, 1 through
     * 13, in the array it returns, with slot 0 used for the root LinearLayout.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long mDirtyFlags = -1L;

    public ContactItemBinding3(View root_, DataBindingComponent bindingComponent) {
        this(bindingComponent, root_, mapBindings(bindingComponent, root_, 14, null, sViewsWithIds));
    }

    private ContactItemBinding3(DataBindingComponent bindingComponent, View root_, Object[] objects) {
        // The mapped views are read by nothing (the walkie-talkie row inflates its layout itself),
        // so none is kept.
        super(bindingComponent, root_, 0);

        LinearLayout linearLayout0 = (LinearLayout) objects[0];
        linearLayout0.setTag(null);

        setRootTag(root_);
        // Sets the dirty flag to 1, so the binding reports pending work and the scheduled rebind
        // runs executeBindings once.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true from construction or invalidateAll until executeBindings sets the flag
            // back to 0.
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean setVariable(int variableId, Object variableValue) {
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        sViewsWithIds.put(2131362465, 1);
        sViewsWithIds.put(2131363311, 2);
        sViewsWithIds.put(2131362643, 3);
        sViewsWithIds.put(2131363310, 4);
        sViewsWithIds.put(2131362646, 5);
        sViewsWithIds.put(2131362642, 6);
        sViewsWithIds.put(2131362641, 7);
        sViewsWithIds.put(2131362647, 8);
        sViewsWithIds.put(2131362645, 9);
        sViewsWithIds.put(2131362648, 10);
        sViewsWithIds.put(2131362649, 11);
        sViewsWithIds.put(2131362650, 12);
        sViewsWithIds.put(2131362644, 13);
    }
}
