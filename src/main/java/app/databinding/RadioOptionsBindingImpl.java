/*
 * Concrete binding for the three-option radio layout. It finds six views by id and passes them to
 * the parent class. It otherwise tracks one dirty bit: setVariable accepts any id, and
 * executeBindings changes no view, only clearing the bit that invalidateAll set.
 */
package app.databinding;

import android.util.SparseIntArray;
import androidx.databinding.DataBindingComponent;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class RadioOptionsBindingImpl extends RadioOptionsBinding {

    /**
     * Ids map to slots 1 to 6 of the seven-slot array. Slot 0 is filled without this map, and its
     * tag is cleared in the private constructor.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public long mDirtyFlags;

    static {
        sViewsWithIds.put(2131362277, 1);
        sViewsWithIds.put(2131362276, 2);
        sViewsWithIds.put(2131362281, 3);
        sViewsWithIds.put(2131362280, 4);
        sViewsWithIds.put(2131362279, 5);
        sViewsWithIds.put(2131362278, 6);
    }

    public RadioOptionsBindingImpl(Object bindingComponent, View root,
                                   CustomFontTextView firstLabel, AppCompatRadioButton firstRadio,
                                   CustomFontTextView secondLabel, AppCompatRadioButton secondRadio,
                                   CustomFontTextView thirdLabel, AppCompatRadioButton thirdRadio) {
        super(bindingComponent, root, firstLabel, firstRadio, secondLabel, secondRadio, thirdLabel,
                thirdRadio);
    }


    public RadioOptionsBindingImpl(DataBindingComponent component, View root) {

        this(component, root, mapBindings(component, root, 7, null, sViewsWithIds));

    }


    private RadioOptionsBindingImpl(DataBindingComponent component, View root, Object[] bindings) {

        // Odd slots must be CustomFontTextView and even slots AppCompatRadioButton, in label and
        // radio order. A mismatch throws a ClassCastException here.
        this(component, root, (CustomFontTextView) bindings[1], (AppCompatRadioButton) bindings[2], (CustomFontTextView) bindings[3], (AppCompatRadioButton) bindings[4], (CustomFontTextView) bindings[5], (AppCompatRadioButton) bindings[6]);

        ((View) bindings[0]).setTag(null);

        // Records this binding on the root, so DataBindingUtil.getBinding(root) finds it.
        setRootTag(root);

        invalidateAll();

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
        // Returns true for any id and stores nothing.
        return true;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Only clears the bit. No view is updated.
            mDirtyFlags = 0;
        }
    }

}
