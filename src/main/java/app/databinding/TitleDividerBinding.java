/*
 * Declares a title text between a top divider and a bottom divider for a data bound layout with no
 * variables. The constructor stores the three views and tracks no observable fields.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class TitleDividerBinding extends ViewDataBinding
{

    public static final int bindingFlags = (((0)));

    @NonNull
    public final CustomFontTextView titleText;

    @NonNull
    public final View topDivider;

    @NonNull
    public final View bottomDivider;


    /**
     * The two dividers are plain View fields, so a view of any type can be passed for them.
     */
    public TitleDividerBinding(final Object component, final @NonNull View root, final CustomFontTextView titleText, final View topDivider, final View bottomDivider) {
        super(component, root, 0);

        this.titleText = titleText;
        this.topDivider = topDivider;
        this.bottomDivider = bottomDivider;
    }

    /** Inflates layout message_service_view, which DataBinderMapperImpl binds to this class's implementation. */
    @androidx.annotation.NonNull
    public static TitleDividerBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.message_service_view, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
