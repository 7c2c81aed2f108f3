/*
 * Declares a title view, a container and a subtitle view for a data bound layout, together with
 * the title and subtitle strings a subclass binds into them. The constructor stores the views and
 * leaves setTitle and setSubtitle abstract.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class TextValueBinding extends ViewDataBinding
{
    public static final int bindingFlags = (((0)));

    @NonNull
    public final CustomFontTextView titleView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final CustomFontTextView subtitleView;

    /**
     * Public and initially null. This class never writes title or subtitle, so their values depend
     * on the subclass setters.
     */
    public String title;

    public String subtitle;


    public TextValueBinding( final Object component, final @NonNull View root, final CustomFontTextView titleView, final LinearLayout container, final CustomFontTextView subtitleView) {
        super(component, root, 0);

        this.titleView = titleView;
        this.container = container;
        this.subtitleView = subtitleView;

    }

    public abstract void setTitle(final String value);

    public abstract void setSubtitle(final String value);

    /** Inflates layout message_separator_view, which DataBinderMapperImpl binds to this class's implementation. */
    @androidx.annotation.NonNull
    public static TextValueBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.message_separator_view, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
