/*
 * Holds the two icons and the title text of one layout for a binding subclass, and offers inflate
 * to create that binding from the layout resource.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class ImageTextBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;

    public final AppCompatImageView startIcon;

    public final AppCompatImageView endIcon;

    public final CustomFontTextView titleText;

    static {
        DEFAULT_VALUE = 0;
    }

    public ImageTextBinding(Object _bindingComponent, View _root,
        AppCompatImageView startIcon,
        AppCompatImageView endIcon,
        CustomFontTextView titleText) {
        // No observable fields are tracked by this base binding.
        super(_bindingComponent, _root, 0);
        this.startIcon = startIcon;
        this.endIcon = endIcon;
        this.titleText = titleText;
    }

    /** Inflates layout location_list_item, which DataBinderMapperImpl binds to MediaPreviewBinding (this class's implementation). */
    public static ImageTextBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // inflateInternal inflates the layout and returns its binding using the default
        // DataBindingComponent; with attachToRoot true the new view is added to root, and a null
        // root leaves it detached.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.location_list_item, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
