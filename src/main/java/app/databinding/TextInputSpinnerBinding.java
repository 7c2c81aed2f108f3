/*
 * Switches between two parts of a form according to one ObservableBoolean named expanded.
 * setExpanded stores it and registers an observer on local slot 0. Both a new object and a later
 * change to its value set dirty bit 0x1, and executeBindings then swaps the visibilities. True
 * shows the root layout and hides the container; false or null does the reverse. The lookup
 * constructor fills eight slots and calls invalidateAll (bit 0x2), so the first bind applies the
 * starting state.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ObservableBoolean;

import com.google.android.material.textfield.TextInputLayout;
import com.dormeren.smartms.ui.view.customfont.CustomFontAutoCompleteTextView;

public final class TextInputSpinnerBinding extends FormBinding  {

    /**
     * Five ids map to slots 3 to 7; slots 1 and 2 have no entry in this map.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(2131364619, 3);
        sViewsWithIds.put(2131364618, 4);
        sViewsWithIds.put(2131364027, 5);
        sViewsWithIds.put(2131363893, 6);
        sViewsWithIds.put(2131363892, 7);
    }

    public TextInputSpinnerBinding(Object bindingComponent, View root, ConstraintLayout rootLayout,
            CustomFontAutoCompleteTextView autoCompleteText, TextInputLayout textInputLayout, Spinner spinner,
            LinearLayout container, CustomFontAutoCompleteTextView secondAutoCompleteText,
            TextInputLayout secondTextInputLayout) {
        super(bindingComponent, root, rootLayout, autoCompleteText, textInputLayout, spinner, container,
                secondAutoCompleteText, secondTextInputLayout);
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x2 marks a full rebind. Together with the expanded bit 0x1 it forms the mask 3
                // tested in executeBindings.
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // Only id 82 is known; other ids return false. A value that isn't an ObservableBoolean
        // throws ClassCastException.
        if (82 == variableId) {
            setExpanded((ObservableBoolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setExpanded(ObservableBoolean Expanded) {
        // updateRegistration moves the slot-0 observer from any earlier ObservableBoolean to this
        // one, so later set() calls on the new object reach onFieldChange.
        updateRegistration(0, Expanded);
        this.expanded = Expanded;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(82);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only slot handled; other slots return false and cause no rebind.
                return onChangeExpanded((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeExpanded(ObservableBoolean Expanded, int fieldId) {
        // field id 0 stands for all properties
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // A change carrying a specific property id is not treated as a change of the value.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        ObservableBoolean expanded = this.expanded;
        // Mask 3 catches both a new expanded object (0x1) and a full rebind (0x2).
        long expandedDirty = dirtyFlags & 3L;
        int rootLayoutVisibility = 0;
        int containerVisibility;

        if (expandedDirty != 0L) {
            boolean isExpanded;
            // A null ObservableBoolean counts as false, for example before setExpanded is first
            // called. The root layout then gets 8 (gone) and the container 0 (visible).
            if (expanded != null) {
                isExpanded = expanded.get();
            } else {
                isExpanded = false;
            }
            if (expandedDirty != 0L) {
                dirtyFlags |= isExpanded ? 40L : 20L;
            }
            // The two views always get opposite values: true gives the root layout 0 and the
            // container 8.
            rootLayoutVisibility = isExpanded ? 0 : 8;
            containerVisibility = isExpanded ? 8 : 0;
        } else {
            containerVisibility = 0;
        }
        // The views are written only when one of these bits is set, so the zero defaults above
        // never reach a view otherwise.
        if ((dirtyFlags & 0x3L) != 0) {
            this.rootLayout.setVisibility(rootLayoutVisibility);
            this.container.setVisibility(containerVisibility);
        }
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated view_number_input.
    public TextInputSpinnerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    /**
     * Slots 3 to 7 fill the first five view parameters and slots 1 and 2 the last two. Of the 8
     * slots, slot 0 is the root, whose tag is cleared before setRootTag.
     */
    private TextInputSpinnerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (ConstraintLayout) bindings[3], (CustomFontAutoCompleteTextView) bindings[4], (TextInputLayout) bindings[5], (Spinner) bindings[6], (LinearLayout) bindings[7], (CustomFontAutoCompleteTextView) bindings[1], (TextInputLayout) bindings[2]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
