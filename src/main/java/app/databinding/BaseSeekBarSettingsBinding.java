package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.SwSwitch;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Base binding with three labelled seek bars and an SwSwitch.
 */
public abstract class BaseSeekBarSettingsBinding extends ViewDataBinding {

    /**
     * Assigned in the static block; always 0.
     */
    public static final int DEFAULT_VALUE;
    public final CustomFontTextView label1;
    public final CustomFontTextView label2;
    public final CustomFontTextView label3;
    public final LinearLayout container;
    public final SeekBar seekBar1;
    public final SeekBar seekBar2;
    public final SeekBar seekBar3;
    public final SwSwitch switchView;

    static {
        DEFAULT_VALUE = 0;
    }

    public BaseSeekBarSettingsBinding(Object bindingComponent, View root, LinearLayout container,
                                      CustomFontTextView label1, SeekBar seekBar1, CustomFontTextView label2,
                                      SeekBar seekBar2, CustomFontTextView label3, SeekBar seekBar3,
                                      SwSwitch switchView) {
        // No observable slots; the labels, seek bars and switch are only held, never bound to
        // variables.
        super(bindingComponent, root, 0);
        this.container = container;
        this.label1 = label1;
        this.seekBar1 = seekBar1;
        this.label2 = label2;
        this.seekBar2 = seekBar2;
        this.label3 = label3;
        this.seekBar3 = seekBar3;
        this.switchView = switchView;
    }

    public static BaseSeekBarSettingsBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.fragment_setting_belvivo_detection, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
