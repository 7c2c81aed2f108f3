package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.dormeren.smartms.R;

/**
 * Completed service order row binding with no variables; the slots of its views (1 to 6) follow
 * the field order (7 is the contact button).
 */
public final class ItemCompletedServiceOrderBindingImpl extends ItemCompletedServiceOrderBinding {

    public static final SparseIntArray viewIds = new SparseIntArray();

    public long dirtyFlags;

    static {
        viewIds.put(R.id.customer_name, 1);
        viewIds.put(R.id.start_label, 2);
        viewIds.put(R.id.start_time, 3);
        viewIds.put(R.id.end_label, 4);
        viewIds.put(R.id.end_time, 5);
        viewIds.put(R.id.status_text, 6);
        viewIds.put(R.id.contact_button, 7);
    }

    public ItemCompletedServiceOrderBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, viewIds));
    }

    private ItemCompletedServiceOrderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this((Object) bindingComponent, root, (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[3], (TextView) bindings[4], (TextView) bindings[5], (TextView) bindings[6], (ImageView) bindings[7]);
        dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public ItemCompletedServiceOrderBindingImpl(Object _bindingComponent, View _root, TextView customerName, TextView startLabel, TextView startTime, TextView endLabel, TextView endTime, TextView statusText, ImageView contactButton) {
        super(_bindingComponent, _root, customerName, startLabel, startTime, endLabel, endTime, statusText, contactButton);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables: any is accepted without being stored.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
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
