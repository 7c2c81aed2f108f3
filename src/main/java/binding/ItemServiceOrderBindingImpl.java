/*
 * Concrete binding for the service order row layout. The two-argument constructor has mapBindings
 * fill a 15-slot array from the fourteen ids in viewIds. The private constructor casts the slots
 * into the thirteen view fields, clears the root's tag, and marks the binding dirty before
 * requesting a rebind. With no variables, setVariable accepts anything, onFieldChange never asks
 * for a rebind, and executeBindings only clears dirtyFlags.
 */
package binding;

import androidx.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.dormeren.smartms.scheduling.ui.view.CustomTextView;

public final class ItemServiceOrderBindingImpl extends ItemServiceOrderBinding  {

    /**
     * Fourteen view ids mapped to slots 1 to 14; slot 0 is the root.
     */
    public static final SparseIntArray viewIds = new SparseIntArray();

    public long dirtyFlags;

    static {
        viewIds.put(2131363288, 1);
        viewIds.put(2131363292, 2);
        viewIds.put(2131363293, 3);
        viewIds.put(2131363306, 4);
        viewIds.put(2131363308, 5);
        viewIds.put(2131363307, 6);
        viewIds.put(2131363294, 7);
        viewIds.put(2131363295, 8);
        viewIds.put(2131363289, 9);
        viewIds.put(2131363291, 10);
        viewIds.put(2131363290, 11);
        viewIds.put(2131363304, 12);
        viewIds.put(2131363296, 13);
        viewIds.put(2131363305, 14);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public ItemServiceOrderBindingImpl(Object _bindingComponent, View _root, ImageView icon, CustomTextView title, CustomTextView date, CustomTextView time, CustomTextView address, View divider, ImageView badge, CustomTextView customer, CustomTextView price, CustomTextView phone, CustomTextView status, CustomTextView note, CustomTextView duration) {
        super(_bindingComponent, _root, icon, title, date, time, address, divider, badge, customer, price, phone, status, note, duration);
    }

    /** The generated form: maps the layout's 15 binding slots from the inflated root. */
    public ItemServiceOrderBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, null, viewIds));
    }

    private ItemServiceOrderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots map as: 1 icon, 9 title, 11 date, 2 time, 3 address, 7 divider, 8 badge, 13
        // customer, 12 price, 14 phone, 4 status, 6 note, 5 duration.
        this((Object) bindingComponent, root, (ImageView) bindings[1], (CustomTextView) bindings[9], (CustomTextView) bindings[11], (CustomTextView) bindings[2], (CustomTextView) bindings[3], (View) bindings[7], (ImageView) bindings[8], (CustomTextView) bindings[13], (CustomTextView) bindings[12], (CustomTextView) bindings[14], (CustomTextView) bindings[4], (CustomTextView) bindings[6], (CustomTextView) bindings[5]);
        // The value -1 lasts only until invalidateAll sets the flag to 1 and requests a binding
        // pass.
        dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        // Nothing is bound, so the pass only resets the flag under the lock.
        synchronized(this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }
}
