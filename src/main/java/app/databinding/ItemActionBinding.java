/*
 * Abstract data-binding base for an item layout whose views include a ConstraintLayout. It keeps
 * six views in public final fields and observes no fields. inflate goes through
 * ViewDataBinding.inflateInternal with the default component, which returns the concrete subclass
 * registered for the inflated layout.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public  abstract class ItemActionBinding
    extends  ViewDataBinding {

    public static final int DEFAULT_FLAGS = 0;

    public final FrameLayout container;
    public final View overlay;

    public final ImageView imageView;

    public final CustomFontButton button;

    public final CustomFontTextView label;

    public final ConstraintLayout layoutRoot;

    public ItemActionBinding(Object _bindingComponent, View _root
        , FrameLayout container
        , View overlay
        , ImageView imageView
        , CustomFontButton button
        , CustomFontTextView label
        , ConstraintLayout layoutRoot
    ) {
        // 0 local fields means the parent sets up no observable-field listeners for this binding.
        super(_bindingComponent, _root, 0);
        this.container = container;
        this.overlay = overlay;
        this.imageView = imageView;
        this.button = button;
        this.label = label;
        this.layoutRoot = layoutRoot;
    }

    /**
     * root may be null; in that case nothing is attached, and the inflated root gets no layout
     * params from a parent.
     */
    public static ItemActionBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // The default component is read at call time, so a component set later through
        // DataBindingUtil applies to bindings inflated afterwards.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.fragment_osm_choose_location, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
