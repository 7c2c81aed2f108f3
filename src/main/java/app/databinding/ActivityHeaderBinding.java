/*
 * Abstract data-binding base for a screen built from an included video-streaming header, a
 * toolbar, a title and a subtitle text view, and a content frame. VideoStreamingBinding3 hands
 * these views up from its mapped slots. The static inflate call builds whatever binding the
 * library registers for a fixed layout. The views are public final fields, so they cannot change
 * after the constructor runs.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class ActivityHeaderBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final VideoStreamingHeaderBinding includedHeader;
    public final FrameLayout contentContainer;
    public final Toolbar toolbar;
    public final CustomFontTextView titleText;
    public final CustomFontTextView subtitleText;

    static {
        DEFAULT_VALUE = 0;
    }

    public ActivityHeaderBinding(Object _bindingComponent, View _root,
        VideoStreamingHeaderBinding includedHeader,
        FrameLayout contentContainer,
        Toolbar toolbar,
        CustomFontTextView titleText,
        CustomFontTextView subtitleText) {
        // The third argument reserves one observable-registration slot; VideoStreamingBinding3
        // routes local field 0 to the included header.
        super(_bindingComponent, _root, 1);
        this.includedHeader = includedHeader;
        this.contentContainer = contentContainer;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    public static ActivityHeaderBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // The view is inflated with no parent and left unattached, so the caller places the root
        // view itself and no parent layout params are applied.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.activity_channel_contact_details, null,
                false, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
