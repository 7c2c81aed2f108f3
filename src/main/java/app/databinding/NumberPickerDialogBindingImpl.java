/*
 * Concrete binding for the number picker dialog, with no variables. mapBindings collects four
 * views by id into a five-slot array, and the private constructor casts them into the parent's
 * fields and tags the root. The dirty flag only tracks whether a rebind is pending, and
 * executeBindings clears it without updating any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import androidx.databinding.DataBindingComponent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;

import com.dormeren.smartms.R;

public final class NumberPickerDialogBindingImpl extends NumberPickerDialogBinding {

    /**
     * The ids fill slots 1 to 4, and the private constructor reorders them: slot 4 becomes the
     * button and slots 1 to 3 the hour, minute and second pickers.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.layoutContentNumberPicker, 1);
        sViewsWithIds.put(R.id.timePicker, 2);
        sViewsWithIds.put(R.id.second, 3);
        sViewsWithIds.put(R.id.buttonNumberPicker, 4);
    }

    public long mDirtyFlags;

    public NumberPickerDialogBindingImpl(Object bindingComponent, View root, Button confirmButton,
            NumberPicker hourPicker, NumberPicker minutePicker, NumberPicker secondPicker) {
        super(bindingComponent, root, confirmButton, hourPicker, minutePicker, secondPicker);
    }


    public NumberPickerDialogBindingImpl(DataBindingComponent component, View root) {

        this(component, root, mapBindings(component, root, 5, null, sViewsWithIds));

    }


    /**
     * Clears the tag of the view in slot 0 so setRootTag can store this binding on the root.
     * invalidateAll then schedules a pass that only clears the flag.
     */
    private NumberPickerDialogBindingImpl(DataBindingComponent component, View root, Object[] bindings) {

        this(component, root, (Button) bindings[4], (NumberPicker) bindings[1], (NumberPicker) bindings[2], (NumberPicker) bindings[3]);

        ((View) bindings[0]).setTag(null);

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

    /**
     * Returns true for any id and stores nothing.
     */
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
