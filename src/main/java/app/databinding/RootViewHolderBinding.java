package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * A plain holder for the root view, with no data binding.
 */
public final class RootViewHolderBinding implements ViewBinding {

    public final LinearLayout rootView;

    public RootViewHolderBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
