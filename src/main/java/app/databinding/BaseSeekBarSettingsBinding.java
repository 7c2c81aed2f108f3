/*
 * Holds the views of a settings screen with three value text views, each paired with a seek bar,
 * plus a switch and a container. The constructor takes each text view directly before its seek
 * bar, and inflate builds the binding from the fragment_setting_belvivo_detection layout.
 */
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

    public static final int DEFAULT_VALUE;
    public final CustomFontTextView fragmentSettingsPeriodToTriggerAlarmCurrentValueTextView;
    public final CustomFontTextView fragmentSettingsPreAlarmPeriodCurrentValueTextView;
    public final CustomFontTextView fragmentSettingsSensitivityCurrentValueTextView;
    public final LinearLayout container;
    public final SeekBar fragmentSettingsPeriodToTriggerAlarmSeekbar;
    public final SeekBar fragmentSettingsPreAlarmPeriodSeekbar;
    public final SeekBar fragmentSettingsSensitivitySeekbar;
    public final SwSwitch switchView;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Parameters come in text-view/seek-bar pairs in the order period to trigger alarm, pre-alarm
     * period, sensitivity; swapping two arguments of the same type still compiles but wires the
     * wrong views.
     */
    public BaseSeekBarSettingsBinding(Object bindingComponent, View root, LinearLayout container,
                                      CustomFontTextView label1, SeekBar seekBar1, CustomFontTextView label2,
                                      SeekBar seekBar2, CustomFontTextView label3, SeekBar seekBar3,
                                      SwSwitch switchView) {
        // No observable slots are reserved.
        super(bindingComponent, root, 0);
        this.container = container;
        this.fragmentSettingsPeriodToTriggerAlarmCurrentValueTextView = label1;
        this.fragmentSettingsPeriodToTriggerAlarmSeekbar = seekBar1;
        this.fragmentSettingsPreAlarmPeriodCurrentValueTextView = label2;
        this.fragmentSettingsPreAlarmPeriodSeekbar = seekBar2;
        this.fragmentSettingsSensitivityCurrentValueTextView = label3;
        this.fragmentSettingsSensitivitySeekbar = seekBar3;
        this.switchView = switchView;
    }

    /**
     * Unlike the calling binding's inflate, the caller chooses the parent and whether to attach;
     * with attachToRoot false the parent only supplies layout parameters.
     */
    public static BaseSeekBarSettingsBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.fragment_setting_belvivo_detection, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
