/*
 * Abstract binding that holds a single FrameLayout container and tracks no observable fields,
 * passing 0 local fields to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class SingleFrameBinding extends ViewDataBinding {

    public static final int LOCAL_FIELD_COUNT;

    static {
        LOCAL_FIELD_COUNT = 0;
    }

    public final FrameLayout container;

    public SingleFrameBinding(Object _bindingComponent, View _root, FrameLayout Container
    ) {
        super(_bindingComponent, _root, 0);
        this.container = Container;
    }

}
