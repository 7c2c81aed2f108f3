/*
 * Abstract data binding that stores one view reference besides its root and passes 0 observer
 * slots to its parent, so it watches no observables.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

// Base class for layouts with only one view
public abstract class SingleViewBaseBinding extends ViewDataBinding {
    @NonNull
    public final View rootView;

    public SingleViewBaseBinding(
            Object _bindingComponent,
            View _root, View rootView

    ) {
        super(_bindingComponent, _root, 0);
        this.rootView = rootView;
    }

}
