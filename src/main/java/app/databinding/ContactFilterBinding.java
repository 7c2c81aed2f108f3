/*
 * Concrete contact bottom bar binding with nine image buttons, a contact filter view and no
 * variables. The two-argument constructor maps the root's views into eleven slots by id, casts
 * slots 1 to 10 into the field constructor, then tags the root and marks a first pass; the field
 * constructor alone does neither. Its binding pass only clears the dirty flag, so it sets nothing
 * on the views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.dormeren.smartms.ui.view.contact.ContactFilterView;

public final class ContactFilterBinding extends ContactBottomBarBinding  {
    
    /**
     * Ten ids fill slots 1 to 10 in the order the constructor casts them: slots 1 to 9 are the
     * buttons and slot 10 is the filter view.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(2131362323, 1);
        sViewsWithIds.put(2131362317, 2);
        sViewsWithIds.put(2131362319, 3);
        sViewsWithIds.put(2131362326, 4);
        sViewsWithIds.put(2131362533, 5);
        sViewsWithIds.put(2131362532, 6);
        sViewsWithIds.put(2131362529, 7);
        sViewsWithIds.put(2131362560, 8);
        sViewsWithIds.put(2131362531, 9);
        sViewsWithIds.put(2131362328, 10);
    }

    public ContactFilterBinding(Object bindingComponent, View root, AppCompatImageButton button1,
                                AppCompatImageButton button2, AppCompatImageButton button3,
                                AppCompatImageButton button4, AppCompatImageButton button5,
                                AppCompatImageButton button6, AppCompatImageButton button7,
                                AppCompatImageButton button8, AppCompatImageButton button9,
                                ContactFilterView filterView) {
        // Builds no mapping and does not call invalidateAll, so an instance made only through this
        // constructor reports no pending bindings until invalidateAll is called.
        super(bindingComponent, root, button1, button2, button3, button4, button5, button6, button7, button8,
                button9, filterView);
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
        // Reports every id as accepted, though this binding keeps no variables.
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
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated contact_bottom_bar.
    public ContactFilterBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Eleven slots: slot 0 is the root and slots 1 to 10 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }

    private ContactFilterBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (AppCompatImageButton) bindings[1], (AppCompatImageButton) bindings[2], (AppCompatImageButton) bindings[3], (AppCompatImageButton) bindings[4], (AppCompatImageButton) bindings[5], (AppCompatImageButton) bindings[6], (AppCompatImageButton) bindings[7], (AppCompatImageButton) bindings[8], (AppCompatImageButton) bindings[9], (ContactFilterView) bindings[10]);
        root.setTag(null);
        setRootTag(root);
        // Runs last, once the views and the root tag are set, and marks the first pass pending.
        invalidateAll();
    }
}
