/*
 * Concrete binding for the single-view daily scheduling layout. mapBindings fills a one-slot array
 * with no id table, so slot 0, the root, becomes the SchedulingDailyView field. After construction
 * the binding marks itself dirty and requests a rebind, and a binding pass only clears dirtyFlags.
 */
package binding;

import androidx.databinding.DataBindingComponent;
import android.view.View;

import com.dormeren.smartms.scheduling.ui.view.SchedulingDailyView;

public final class ViewSchedulingDailyBindingImpl extends ViewSchedulingDailyBinding  {

    public long dirtyFlags;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public ViewSchedulingDailyBindingImpl(Object _bindingComponent, View _root, SchedulingDailyView schedulingDailyView) {
        super(_bindingComponent, _root, schedulingDailyView);
    }

    /** The generated form: maps the layout's 1 binding slots from the inflated root. */
    public ViewSchedulingDailyBindingImpl(DataBindingComponent bindingComponent, View root) {
        // A null id table is enough because only the root occupies a slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private ViewSchedulingDailyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this((Object) bindingComponent, root, (SchedulingDailyView) bindings[0]);
        dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        // Nothing is bound, so the pass only clears the flag.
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
