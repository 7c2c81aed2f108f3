package app.databinding;

import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Base binding for a seek bar row, holding the image, seek bar and duration text views.
 */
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
        // The final 0 means this binding observes no local fields.
        super(bindingComponent, root, 0);
        this.imageView = imageView;
        this.seekBar = seekBar;
        this.durationText = durationText;
    }
}
