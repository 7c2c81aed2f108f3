/*
 * Binds a badge row layout that has several root views and no variables. The constructor maps
 * eight view slots and hands seven of them to the superclass. The rebind cycle only clears the
 * dirty flag, because executeBindings sets no view values.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.BadgerView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class BadgeRowBinding extends BadgeRowBaseBinding  {

    /**
     * Maps seven view ids to slots 1 to 7. Slot 0 is the outer LinearLayout, which is not passed
     * to the superclass.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(2131364825, 1);
        sViewsWithIds.put(2131364823, 2);
        sViewsWithIds.put(2131364824, 3);
        sViewsWithIds.put(2131364819, 4);
        sViewsWithIds.put(2131364818, 5);
        sViewsWithIds.put(2131364827, 6);
        sViewsWithIds.put(2131364826, 7);
    }

    public BadgeRowBinding(DataBindingComponent bindingComponent, View[] roots) {
        // Views are collected across all the given roots, and roots[0] becomes the binding's root
        // view.
        this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 8, null, sViewsWithIds));
    }
    private BadgeRowBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0]
            , (CustomFontTextView) bindings[5]
            , (LinearLayout) bindings[4]
            , (CustomFontTextView) bindings[2]
            , (BadgerView) bindings[3]
            , (LinearLayout) bindings[1]
            , (CustomFontTextView) bindings[7]
            , (LinearLayout) bindings[6]
            );
        ((LinearLayout) bindings[0]).setTag(null);
        // Stores this binding on every root view, not only the first.
        setRootTag(roots);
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
    public final boolean setVariable(int variableId, Object variable)  {
        // Any variable id is accepted and reported as set, though nothing is stored.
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
            // Nothing is bound here, so a rebind only marks the binding clean.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
