/*
 * Binds a contact form layout that has no variables or expressions. The public constructor has
 * mapBindings fill 19 slots using sViewsWithIds, then hands 18 of them to ContactEditorBinding in
 * that class's parameter order. Since nothing is bound, invalidateAll, hasPendingBindings and
 * executeBindings only set, test and clear mDirtyFlags. setVariable stores nothing and reports
 * true for every id.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ContactFormBindingImpl extends ContactEditorBinding  {

    /**
     * Maps each view resource id to the slot it fills in the mapBindings array; slot 0 is the root
     * and has no entry.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131363255, 1);
        sViewsWithIds.put(2131363254, 2);
        sViewsWithIds.put(2131363253, 3);
        sViewsWithIds.put(2131362662, 4);
        sViewsWithIds.put(2131362881, 5);
        sViewsWithIds.put(2131362886, 6);
        sViewsWithIds.put(2131362880, 7);
        sViewsWithIds.put(2131362879, 8);
        sViewsWithIds.put(2131362885, 9);
        sViewsWithIds.put(2131362884, 10);
        sViewsWithIds.put(2131363824, 11);
        sViewsWithIds.put(2131362887, 12);
        sViewsWithIds.put(2131362878, 13);
        sViewsWithIds.put(2131362877, 14);
        sViewsWithIds.put(2131362883, 15);
        sViewsWithIds.put(2131362882, 16);
        sViewsWithIds.put(2131362740, 17);
        sViewsWithIds.put(2131362739, 18);
    }

    public ContactFormBindingImpl(@NonNull View root, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // 19 slots: the root plus the 18 ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, null, sViewsWithIds));
    }
    private ContactFormBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are not passed in table order: slot 4 is the first argument and slot 18 the
        // second. This list, the table and the superclass parameters must change together.
        super(bindingComponent, root
            , (android.widget.ScrollView) bindings[4]
            , (com.dormeren.smartms.ui.view.customfont.CustomFontTextView) bindings[18]
            , (android.widget.EditText) bindings[17]
            , (android.widget.EditText) bindings[14]
            , (com.google.android.material.textfield.TextInputLayout) bindings[13]
            , (android.widget.EditText) bindings[8]
            , (com.google.android.material.textfield.TextInputLayout) bindings[7]
            , (com.dormeren.smartms.ui.view.customfont.CustomFontTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[16]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[15]
            , (android.widget.EditText) bindings[10]
            , (com.google.android.material.textfield.TextInputLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[6]
            , (com.dormeren.smartms.ui.view.phone.NumberInputView) bindings[12]
            , (com.dormeren.smartms.ui.view.contact.ContactSelectedView) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (com.dormeren.smartms.ui.view.customfont.CustomFontTextView) bindings[11]
            );
        ((android.widget.LinearLayout) bindings[0]).setTag(null);
        // Tags the root with this binding so the binding can be found from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because there is nothing to bind selectively.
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
        // Clearing the flag is the whole pass; after it, hasPendingBindings returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
