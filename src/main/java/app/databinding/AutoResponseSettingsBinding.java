package app.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;

/**
 * View binding of the auto-response settings screen (AutoResponseFragment): the auto-answer switches, the three mode buttons (PTT, call, conference) and their description texts.
 */
public final class AutoResponseSettingsBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView summaryText;

    @NonNull
    public final TextView tvDesc;

    @NonNull
    public final SwitchCompat switchBtn;

    @NonNull
    public final SwitchCompat secondSwitch;

    @NonNull
    public final SwitchCompat thirdSwitch;

    @NonNull
    public final SwitchCompat fourthSwitch;

    @NonNull
    public final SwitchCompat fifthSwitch;

    @NonNull
    public final TextView firstButton;

    @NonNull
    public final TextView secondButton;

    @NonNull
    public final TextView thirdButton;

    private AutoResponseSettingsBinding(@NonNull View rootView,
            @NonNull TextView titleText,
            @NonNull TextView summaryText,
            @NonNull TextView tvDesc,
            @NonNull SwitchCompat switchBtn,
            @NonNull SwitchCompat secondSwitch,
            @NonNull SwitchCompat thirdSwitch,
            @NonNull SwitchCompat fourthSwitch,
            @NonNull SwitchCompat fifthSwitch,
            @NonNull TextView firstButton,
            @NonNull TextView secondButton,
            @NonNull TextView thirdButton) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.summaryText = summaryText;
        this.tvDesc = tvDesc;
        this.switchBtn = switchBtn;
        this.secondSwitch = secondSwitch;
        this.thirdSwitch = thirdSwitch;
        this.fourthSwitch = fourthSwitch;
        this.fifthSwitch = fifthSwitch;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static AutoResponseSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AutoResponseSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_auto_response_option_kt, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Finds each view by its id; a missing one is reported by its resource name. */
    @NonNull
    public static AutoResponseSettingsBinding bind(@NonNull View rootView) {
        int id = 0;
        missing: {
            id = R.id.title_text;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) break missing;
            id = R.id.summary_text;
            TextView summaryText = rootView.findViewById(id);
            if (summaryText == null) break missing;
            id = R.id.tv_desc;
            TextView tvDesc = rootView.findViewById(id);
            if (tvDesc == null) break missing;
            id = R.id.switch_btn;
            SwitchCompat switchBtn = rootView.findViewById(id);
            if (switchBtn == null) break missing;
            id = R.id.second_switch;
            SwitchCompat secondSwitch = rootView.findViewById(id);
            if (secondSwitch == null) break missing;
            id = R.id.third_switch;
            SwitchCompat thirdSwitch = rootView.findViewById(id);
            if (thirdSwitch == null) break missing;
            id = R.id.fourth_switch;
            SwitchCompat fourthSwitch = rootView.findViewById(id);
            if (fourthSwitch == null) break missing;
            id = R.id.fifth_switch;
            SwitchCompat fifthSwitch = rootView.findViewById(id);
            if (fifthSwitch == null) break missing;
            id = R.id.first_button;
            TextView firstButton = rootView.findViewById(id);
            if (firstButton == null) break missing;
            id = R.id.second_button;
            TextView secondButton = rootView.findViewById(id);
            if (secondButton == null) break missing;
            id = R.id.third_button;
            TextView thirdButton = rootView.findViewById(id);
            if (thirdButton == null) break missing;
            return new AutoResponseSettingsBinding((View) rootView, titleText, summaryText, tvDesc, switchBtn, secondSwitch, thirdSwitch, fourthSwitch, fifthSwitch, firstButton, secondButton, thirdButton);
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
