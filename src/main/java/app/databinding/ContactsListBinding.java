/*
 * Concrete contact list binding with no variables: it maps the root layout's views into ten slots
 * by id and passes three contact list views, a switch view, two text views, a progress bar and a
 * floating action button to ContactListBinding3. executeBindings clears the dirty flag and does
 * nothing else, and setVariable accepts any id without storing it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dormeren.smartms.contact.view.SwitchViewKt;
import com.dormeren.smartms.ui.view.contact.ContactListView;
import com.dormeren.smartms.ui.view.contact.ContactSearchView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ContactsListBinding extends ContactListBinding3  {
    
    /**
     * Nine ids fill slots 1 to 9; the casts in the constructor fix which view type each slot must
     * hold, and a view of another type throws ClassCastException there.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(2131362630, 1);
        sViewsWithIds.put(2131363921, 2);
        sViewsWithIds.put(2131362767, 3);
        sViewsWithIds.put(2131363803, 4);
        sViewsWithIds.put(2131362604, 5);
        sViewsWithIds.put(2131362766, 6);
        sViewsWithIds.put(2131362901, 7);
        sViewsWithIds.put(2131362523, 8);
        sViewsWithIds.put(2131364088, 9);
    }

    public ContactsListBinding(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }
    private ContactsListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are not in slot order: slots 5, 6 and 7 are the three list views and slot 1
        // the switch view, so this order must match the base constructor's parameters.
        super(bindingComponent, root
            , (ContactListView) bindings[5]
            , (SwitchViewKt) bindings[1]
            , (ContactListView) bindings[6]
            , (CustomFontTextView) bindings[3]
            , (ContactListView) bindings[7]
            , (CustomFontTextView) bindings[4]
            , (ProgressBar) bindings[2]
            , (FloatingActionButton) bindings[9]
            );
        // mapped but not handed to the base binding
        ContactSearchView searchView = (ContactSearchView) bindings[8];
        ((RelativeLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Overwrites rather than ORs the flags, so the all-ones start value is replaced by the
            // single initial-pass flag.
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
