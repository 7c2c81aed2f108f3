/*
 * Base binding for a header row that holds an icon, a container and a title view as final fields.
 * Its static inflate creates the binding for its layout through ViewDataBinding.inflateInternal
 * with the default binding component.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class ReplyHeaderBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;

    static{
        DEFAULT_VALUE = 0;
    }

    // views
    @NonNull
    public final AppCompatImageView iconView;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final CustomFontTextView titleView;

    public ReplyHeaderBinding(@Nullable Object bindingComponent, @NonNull View root, AppCompatImageView iconView, LinearLayout container, CustomFontTextView titleView) {
        // No local fields are observed.
        super(bindingComponent, root, 0);
        this.iconView = iconView;
        this.container = container;
        this.titleView = titleView;
    }

    /** Inflates layout item_my_business_resource_process, which DataBinderMapperImpl binds to this class's implementation. */
    @androidx.annotation.NonNull
    public static ReplyHeaderBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // As with LayoutInflater.inflate, a non-null root with attachToRoot false supplies layout
        // params without adding the inflated view to it.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.item_my_business_resource_process, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
