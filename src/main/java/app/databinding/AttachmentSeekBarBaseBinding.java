/*
 * Exposes the image, seek bar and duration text of a voicemail player as public final fields, and
 * offers a static inflate that returns the concrete binding through the data binding library.
 * Callers use inflate: the library inflates the layout, matches it to a subclass and returns that
 * subclass typed as this base.
 */
package app.databinding;

import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class AttachmentSeekBarBaseBinding extends ViewDataBinding {

    public static final int NONE;
    public final AppCompatImageView imageView;
    public final SeekBar seekBar;
    public final CustomFontTextView durationText;

    static {
        NONE = 0;
    }

    public AttachmentSeekBarBaseBinding(Object bindingComponent, View root, AppCompatImageView imageView,
        SeekBar seekBar, CustomFontTextView durationText) {
        // No observable slots are reserved; subclasses hold any variables themselves.
        super(bindingComponent, root, 0);
        this.imageView = imageView;
        this.seekBar = seekBar;
        this.durationText = durationText;
    }

    /** Inflates layout view_voicemail_player, which DataBinderMapperImpl binds to this class's implementation. */
    @androidx.annotation.NonNull
    public static AttachmentSeekBarBaseBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the inflated view is
        // not added to it; the default component is passed on to the binding.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.view_voicemail_player, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
