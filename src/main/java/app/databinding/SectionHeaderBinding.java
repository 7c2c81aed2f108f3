/*
 * Binds a section header layout with no variables. Two views collected by id are passed to the
 * parent in reverse slot order, and the root is tagged with this binding. The dirty flag marks
 * whether a rebind is pending; executeBindings clears it without touching any view.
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

import com.dormeren.smartms.R;

public final class SectionHeaderBinding extends DualPaneBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.sectionHeader, 1);
        sViewsWithIds.put(R.id.sectionContact, 2);
    }

    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x1 before
     * any pass.
     */
    public long mDirtyFlags = -1;

    public SectionHeaderBinding(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    /**
     * The view in slot 0 must be a LinearLayout for the cast to succeed. Its tag is cleared so
     * setRootTag can store this binding, and slot 2 goes to the parent before slot 1.
     */
    private SectionHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (RelativeLayout) bindings[2]
                , (RelativeLayout) bindings[1]);
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1;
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
        return true;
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
