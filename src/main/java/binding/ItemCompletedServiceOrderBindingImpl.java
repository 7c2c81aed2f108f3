package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.dormeren.smartms.R;

/**
 * Completed service order row binding with no variables; the slots of its views (1 to 6) follow
 * the field order.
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
    }

    public ItemCompletedServiceOrderBindingImpl(Object _bindingComponent, View _root, TextView customerName, TextView startLabel, TextView startTime, TextView endLabel, TextView endTime, TextView statusText) {
        super(_bindingComponent, _root, customerName, startLabel, startTime, endLabel, endTime, statusText);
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
