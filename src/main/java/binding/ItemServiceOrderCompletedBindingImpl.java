/*
 * Concrete binding for the completed service order row. The two-argument constructor has
 * mapBindings fill a 9-slot array from the eight ids in viewIds. The private constructor then
 * casts slots 1 to 8 to the icon, title, date, time, divider, address, status and price views,
 * clears the root's tag, and marks the binding dirty before requesting a rebind. With no
 * variables, a binding pass only clears dirtyFlags, and hasPendingBindings reports whether it is
 * non-zero.
 */
package binding;

import androidx.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.dormeren.smartms.scheduling.ui.view.CustomTextView;

public final class ItemServiceOrderCompletedBindingImpl extends ItemServiceOrderCompletedBinding  {

    /**
     * Eight view ids mapped to slots 1 to 8; slot 0 is the root.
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
        viewIds.put(2131363289, 8);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public ItemServiceOrderCompletedBindingImpl(Object _bindingComponent, View _root, ImageView icon, CustomTextView title, CustomTextView date, CustomTextView time, View divider, CustomTextView address, CustomTextView status, CustomTextView price) {
        super(_bindingComponent, _root, icon, title, date, time, divider, address, status, price);
    }

    /** The generated form: maps the layout's 9 binding slots from the inflated root. */
    public ItemServiceOrderCompletedBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, viewIds));
    }

    private ItemServiceOrderCompletedBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots map as: 1 icon, 8 title, 2 date, 3 time, 7 divider, 4 address, 6 status, 5 price.
        this((Object) bindingComponent, root, (ImageView) bindings[1], (CustomTextView) bindings[8], (CustomTextView) bindings[2], (CustomTextView) bindings[3], (View) bindings[7], (CustomTextView) bindings[4], (CustomTextView) bindings[6], (CustomTextView) bindings[5]);
        // Set to -1 briefly; invalidateAll sets it to 1 and calls requestRebind.
        dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        // The pass has nothing to evaluate, so it only clears the flag under the lock.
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
