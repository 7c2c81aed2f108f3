/*
 * Wraps a layout that holds two RadioGroups. The lookup constructor finds 11 view slots by id,
 * passes slots 1 and 2 to the RadioGroupBinding base, clears the root's tag and requests one bind.
 * That bind only clears the dirty flag, because nothing in the layout is bound to data.
 */
package app.databinding;

import android.util.SparseIntArray;
import androidx.databinding.DataBindingComponent;
import android.view.View;
import android.widget.RadioGroup;

public final class RadioGroupBinding2 extends RadioGroupBinding  {

    /**
     * Ten view ids map to slots 1 to 10, but only slots 1 and 2 are kept in fields.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at 0 and becomes 0x1 through invalidateAll in the lookup constructor.
     */
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(2131363947, 1);
        sViewsWithIds.put(2131363942, 2);
        sViewsWithIds.put(2131363941, 3);
        sViewsWithIds.put(2131363939, 4);
        sViewsWithIds.put(2131363940, 5);
        sViewsWithIds.put(2131363948, 6);
        sViewsWithIds.put(2131363946, 7);
        sViewsWithIds.put(2131363945, 8);
        sViewsWithIds.put(2131363943, 9);
        sViewsWithIds.put(2131363944, 10);
    }

    /**
     * Takes the two groups directly, so the lookup, tag clearing and invalidateAll steps of the
     * other path are skipped.
     */
    public RadioGroupBinding2(Object bindingComponent, View root, RadioGroup radioGroup, RadioGroup secondRadioGroup) {
        super(bindingComponent, root, radioGroup, secondRadioGroup);
    }


    public RadioGroupBinding2(DataBindingComponent component, View root) {

        this(component, root, mapBindings(component, root, 11, null, sViewsWithIds));

    }


    private RadioGroupBinding2(DataBindingComponent component, View root, Object[] bindings) {

        // Slot 1 becomes the first group and slot 2 the second; slot 0 is the root.
        this(component, root, (RadioGroup) bindings[1], (RadioGroup) bindings[2]);

        ((View) bindings[0]).setTag(null);

        setRootTag(root);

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
        // Any id is accepted without being stored, because the layout has no variables.
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // A pass only resets the flag, so hasPendingBindings returns false afterwards.
            mDirtyFlags = 0L;
            return;
        }
    }
}
