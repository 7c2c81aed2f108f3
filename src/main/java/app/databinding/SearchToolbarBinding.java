/*
 * Binds a toolbar layout that includes base_select_contact_view as a child binding in slot 1, with
 * four more views found by id into slots 2 to 5. These are passed to SearchToolbarBaseBinding. The
 * binding evaluates no expressions itself. invalidateAll, hasPendingBindings, setLifecycleOwner
 * and executeBindings each forward to the included contacts binding, so it is refreshed together
 * with this one.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.dormeren.smartms.ui.view.BaseSearchViewDark;
import com.dormeren.smartms.ui.view.contact.ContactSelectedView;
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar;

public final class SearchToolbarBinding extends SearchToolbarBaseBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(6);
    public static final SparseIntArray sViewsWithIds;
    static {
        // The include is declared on slot 0, the root, and its binding is stored in slot 1.
        sIncludes.setIncludes(0,
            new String[] {"base_select_contact_view"},
            new int[] {1},
            new int[] {2131558576});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362627, 2);
        sViewsWithIds.put(2131362626, 3);
        sViewsWithIds.put(2131362296, 4);
        sViewsWithIds.put(2131364651, 5);
    }
    /**
     * Bit 0x2 is set by invalidateAll and bit 0x1 when the included binding reports a whole-object
     * change; executeBindings clears both.
     */
    public long mDirtyFlags = -1L;

    public SearchToolbarBinding(View root, DataBindingComponent bindingComponent) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private SearchToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,
                (BaseSearchViewDark) bindings[4],
                (BaseSelectContactBinding) bindings[1],
                (ContactSelectedView) bindings[3],
                (Toolbar) bindings[2]);
        VideoStreamingHeaderBar headerBar = (VideoStreamingHeaderBar) bindings[5];
        // Marks the included binding as contained by this one, so its rebind requests go through
        // this binding.
        setContainedBinding(this.contactsInclude);
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // The include is invalidated as well, because this binding's own pass only delegates to
        // it.
        contactsInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (contactsInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        contactsInclude.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeContacts((BaseSelectContactBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeContacts(BaseSelectContactBinding Contacts, int fieldId) {
        // Only field id 0, a change of the whole included binding, sets the dirty bit; other
        // property ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // The included binding's pass makes all the actual view updates.
        executeBindingsOn(contactsInclude);
    }
}
