/*
 * Concrete binding for the service order notification row. The two-argument constructor has
 * mapBindings fill an 8-slot array from the seven ids in viewIds. The private constructor casts
 * the slots to the container, title, date, time, icon, note and divider, and clears the tag on the
 * slot 0 root, which is separate from the container. The binding then marks itself dirty and
 * requests a rebind, and executeBindings only clears dirtyFlags.
 */
package binding;

import androidx.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormeren.smartms.scheduling.ui.view.CustomTextView;

public final class ItemServiceOrderNotificationBindingImpl extends NotificationItemBinding  {

    /**
     * Seven view ids mapped to slots 1 to 7.
     */
    public static final SparseIntArray viewIds = new SparseIntArray();

    public long dirtyFlags;

    static {
        viewIds.put(2131363300, 1);
        viewIds.put(2131363297, 2);
        viewIds.put(2131363301, 3);
        viewIds.put(2131363303, 4);
        viewIds.put(2131363302, 5);
        viewIds.put(2131363298, 6);
        viewIds.put(2131363299, 7);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public ItemServiceOrderNotificationBindingImpl(Object _bindingComponent, View _root, LinearLayout container, CustomTextView title, CustomTextView date, CustomTextView time, ImageView icon, CustomTextView note, View divider) {
        super(_bindingComponent, _root, container, title, date, time, icon, note, divider);
    }

    /** The generated form: maps the layout's 8 binding slots from the inflated root. */
    public ItemServiceOrderNotificationBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, viewIds));
    }

    private ItemServiceOrderNotificationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots map as: 2 container, 6 title, 7 date, 1 time, 3 icon, 5 note, 4 divider.
        this((Object) bindingComponent, root, (LinearLayout) bindings[2], (CustomTextView) bindings[6], (CustomTextView) bindings[7], (CustomTextView) bindings[1], (ImageView) bindings[3], (CustomTextView) bindings[5], (View) bindings[4]);
        // The value -1 is replaced by 1 in invalidateAll, which also requests the first binding
        // pass.
        dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        // With no expressions, the pass only resets the flag under the lock.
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
