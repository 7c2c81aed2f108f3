/*
 * Concrete binding for the contact list layout. It binds no variables, so setVariable accepts any
 * id and executeBindings only clears the dirty flag. Construction maps the layout's views into a
 * ten-slot array, gives seven of them to the parent's fields, tags the root with this binding and
 * schedules one pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.dormeren.smartms.ui.view.SearchFloatingButton;
import com.dormeren.smartms.ui.view.contact.ContactListView;
import com.dormeren.smartms.ui.view.contact.ContactSearchView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ContactListBindingImpl extends ContactListBinding {

    /**
     * Maps view resource ids to slots in the bindings array. Slots 1 to 9 are filled this way, and
     * slot 0 is not listed here.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * It is 1 after invalidateAll and 0 after executeBindings, so hasPendingBindings is true only
     * between the two.
     */
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(2131364013, 1);
        sViewsWithIds.put(2131364016, 2);
        sViewsWithIds.put(2131364570, 3);
        sViewsWithIds.put(2131364015, 4);
        sViewsWithIds.put(2131362509, 5);
        sViewsWithIds.put(2131363986, 6);
        sViewsWithIds.put(2131364651, 7);
        sViewsWithIds.put(2131362604, 8);
        sViewsWithIds.put(2131364014, 9);
    }

    public ContactListBindingImpl(Object bindingComponent, View root,
                                  CustomFontTextView titleText, ContactListView contactList,
                                  LinearLayout emptyLayout, SearchFloatingButton searchFab,
                                  ContactSearchView searchView, Toolbar toolbar,
                                  CustomFontTextView emptyText) {
        super(bindingComponent, root, titleText, contactList, emptyLayout, searchFab, searchView,
                toolbar, emptyText);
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
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Stores nothing and returns true for any id.
        return true;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Only clears the flag. No view is changed.
            mDirtyFlags = 0;
        }
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated activity_recipient_select_kt.
    public ContactListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings returns ten slots, using sViewsWithIds to place the views that have ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    private ContactListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1, 8, 2, 3, 4, 5 and 6 become titleText, contactList, emptyLayout, searchFab,
        // searchView, toolbar and emptyText. If the layout changes a view's type, that view's cast
        // fails here.
        this(bindingComponent, root, (CustomFontTextView) bindings[1], (ContactListView) bindings[8], (LinearLayout) bindings[2], (SearchFloatingButton) bindings[3], (ContactSearchView) bindings[4], (Toolbar) bindings[5], (CustomFontTextView) bindings[6]);
        // The mapping tag on the root is cleared first. setRootTag then records this binding on
        // the root, so DataBindingUtil.getBinding(root) returns it.
        root.setTag(null);
        setRootTag(root);
        // Sets the flag to 1 and schedules the single pass that clears it.
        invalidateAll();
    }
}
