/*
 * Binds the views of a screen into the fields of MyBusinessBaseBinding: floating menu, title,
 * subtitle, confirmation area, search box, empty view, sections view, list, snackbar container and
 * toolbar. The binding has no variables. setVariable accepts any id without storing it,
 * onFieldChange reports no change, and the only state is a one-bit dirty flag that invalidateAll
 * sets and executeBindings clears. The two-argument constructor maps the view tree by id, then
 * hands the cast views to the field constructor.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSnakeInfo;

public final class MyBusinessBinding extends MyBusinessBaseBinding {

    /**
     * Gives sixteen view ids the slots 1 to 16 in the array from mapBindings, leaving slot 0 for
     * the root.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131364569, 1);
        sViewsWithIds.put(2131362021, 2);
        sViewsWithIds.put(2131362019, 3);
        sViewsWithIds.put(2131362020, 4);
        sViewsWithIds.put(2131363237, 5);
        sViewsWithIds.put(2131362031, 6);
        sViewsWithIds.put(2131362024, 7);
        sViewsWithIds.put(2131362036, 8);
        sViewsWithIds.put(2131362027, 9);
        sViewsWithIds.put(2131362029, 10);
        sViewsWithIds.put(2131362028, 11);
        sViewsWithIds.put(2131362030, 12);
        sViewsWithIds.put(2131362025, 13);
        sViewsWithIds.put(2131362034, 14);
        sViewsWithIds.put(2131362035, 15);
        sViewsWithIds.put(2131362023, 16);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Nothing is bound from data, so a pass only resets the flag.
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Pending means invalidateAll has run since the last executeBindings.
            if (mDirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    /**
     * When the binding is built directly with this constructor, invalidateAll is not called and
     * the flag stays 0, so hasPendingBindings returns false until invalidateAll runs.
     */
    public MyBusinessBinding(@Nullable Object bindingComponent, @NonNull View root, MBFloatingMenu floatingMenu, CustomFontTextView title, TextView subtitle, LinearLayout confirmationContainer, MyBusinessAutoCompleteTextView searchView, CustomFontTextView emptyView, TextView confirmationFooter, CustomFontTextView confirmationLabelView, MyBusinessSectionsView sectionsView, RecyclerView recyclerView, MyBusinessSnakeInfo snackbarContainer, Toolbar toolbar) {
        super(bindingComponent, root, floatingMenu, title, subtitle, confirmationContainer, searchView, emptyView, confirmationFooter, confirmationLabelView, sectionsView, recyclerView, snackbarContainer, toolbar);
    }
    // dirty flag
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated activity_process_form2.
    public MyBusinessBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Seventeen slots cover the root in slot 0 and the sixteen mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, null, sViewsWithIds));
    }

    private MyBusinessBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1 to 12 are passed in order as floating menu, title, subtitle, confirmation
        // container, search view, empty view, confirmation footer, confirmation label, sections
        // view, list, snackbar container and toolbar.
        this(bindingComponent, root, (MBFloatingMenu) bindings[1], (CustomFontTextView) bindings[2], (TextView) bindings[3], (LinearLayout) bindings[4], (MyBusinessAutoCompleteTextView) bindings[5], (CustomFontTextView) bindings[6], (TextView) bindings[7], (CustomFontTextView) bindings[8], (MyBusinessSectionsView) bindings[9], (RecyclerView) bindings[10], (MyBusinessSnakeInfo) bindings[11], (Toolbar) bindings[12]);
        root.setTag(null);
        setRootTag(root);
        // Sets flag 0x1 and requests a rebind, so hasPendingBindings stays true until the first
        // executeBindings.
        invalidateAll();
    }
}
