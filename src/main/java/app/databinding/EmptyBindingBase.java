package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Abstract binding of a layout that has no views or variables of its own (item_loading), bound by
 * SimpleLayoutBinding.
 */
public abstract class EmptyBindingBase extends ViewDataBinding {

    protected EmptyBindingBase(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
