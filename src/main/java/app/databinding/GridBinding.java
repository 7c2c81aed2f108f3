/*
 * Declares a binding for a layout holding a root RelativeLayout and a draggable DynamicGridView,
 * with a static inflate helper and no variables.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class GridBinding extends ViewDataBinding {

    /**
     * Set to 0 in the static block; nothing in this class reads it.
     */
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @NonNull
    public final android.widget.RelativeLayout rootLayout;
    @NonNull
    public final com.dormeren.smartms.ui.view.draggableGrid.DynamicGridView gridView;

    public GridBinding(Object _bindingComponent, View _root,
                          android.widget.RelativeLayout rootLayout, com.dormeren.smartms.ui.view.draggableGrid.DynamicGridView gridView) {
        // No observable fields are tracked.
        super(_bindingComponent, _root, 0);
        this.rootLayout = rootLayout;
        this.gridView = gridView;
    }

    /** Inflates layout view_my_business_favorite_process, which DataBinderMapperImpl binds to this class's implementation. */
    @androidx.annotation.NonNull
    public static GridBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // The generic result is cast to GridBinding at this return, so a mismatched binding class
        // for the layout throws ClassCastException.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.view_my_business_favorite_process, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
