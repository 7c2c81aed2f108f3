/*
 * Concrete binding for the notification center layout. The public two-argument constructor has
 * mapBindings collect the layout's views into a 5-slot array using the viewIds table. The private
 * constructor then casts each slot to its field, marks the binding dirty and requests a rebind.
 * The layout has no variables, so a binding pass only clears dirtyFlags, and hasPendingBindings
 * reports whether that flag is non-zero.
 */
package binding;

import androidx.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

public final class ActivityNotificationCenterBindingImpl extends ActivityNotificationCenterBinding  {

    /**
     * Maps four view ids to slots 1 to 4 of the bindings array; slot 0 holds the container cast
     * below.
     */
    public static final SparseIntArray viewIds = new SparseIntArray();

    public long dirtyFlags;

    static {
        viewIds.put(2131362007, 1);
        viewIds.put(2131362008, 2);
        viewIds.put(2131362006, 3);
        viewIds.put(2131362005, 4);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public ActivityNotificationCenterBindingImpl(Object _bindingComponent, View _root, RecyclerView notificationList, TextView emptyText, Toolbar toolbar, TextView titleText, LinearLayout container) {
        super(_bindingComponent, _root, notificationList, emptyText, toolbar, titleText, container);
    }

    /** The generated form: maps the layout's 5 binding slots from the inflated root. */
    public ActivityNotificationCenterBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, viewIds));
    }

    private ActivityNotificationCenterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from constructor order: slot 4 is the list, 3 the empty text, 1 the
        // toolbar, 2 the title and 0 the container.
        this((Object) bindingComponent, root, (RecyclerView) bindings[4], (TextView) bindings[3], (Toolbar) bindings[1], (TextView) bindings[2], (LinearLayout) bindings[0]);
        // The value -1 lasts only briefly: invalidateAll below sets the flag to 1 and calls
        // requestRebind to schedule executeBindings.
        dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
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
