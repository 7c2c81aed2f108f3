package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base binding without views or variables of its own.
 */
public abstract class BaseSimpleBinding extends ViewDataBinding {

    /**
     * localFieldCount sets how many observable slots updateRegistration may use; subclasses must
     * pass at least the highest local field id plus one.
     */
    public BaseSimpleBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

}
