/*
 * Binds a layout with a bezel image and two texts but no variables. The constructor maps the views
 * by id, clears the root's tag and requests a first rebind. The dirty flag is the only state:
 * invalidateAll sets it, hasPendingBindings reads it and executeBindings clears it, each under the
 * object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class BezelTextBinding extends BaseViewBinding {

    /**
     * Maps each child id to its index in the bindings array; index 0 holds the root layout.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(2131363266, 1);
        sViewsWithIds.put(2131363267, 2);
        sViewsWithIds.put(2131363268, 3);
    }

    /**
     * Starts at -1 so every bit reads as dirty until the constructor's invalidateAll narrows it to
     * 0x1.
     */
    public long mDirtyFlags = -1;

    public BezelTextBinding(View view, DataBindingComponent bindingComponent) {
        // Four slots: the root plus the three mapped ids.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, null, sViewsWithIds));
    }

    private BezelTextBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0);
        // the child views are only type-checked, none of them is bound
        BezelImageView bezelImage = (BezelImageView) bindings[1];
        CustomFontTextView firstText = (CustomFontTextView) bindings[2];
        CustomFontTextView secondText = (CustomFontTextView) bindings[3];
        ((LinearLayout) bindings[0]).setTag(null);
        // Records this binding on the root view so the library can find it for that view again.
        setRootTag(view);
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
        // Every id is reported as accepted even though nothing is stored.
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole pass, so hasPendingBindings returns false until the
            // next invalidateAll.
            mDirtyFlags = 0;
        }
    }
}
