package app.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;

/**
 * View binding of the call forwarding settings screen (CallForwardFragment): per condition (always, busy, unanswered, unreachable) a toggle and the clickable target field, plus clear / save.
 */
public final class FragmentSettingsCallForwardBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final SwitchCompat settingCallForwardAlwaysToggleBtn;

    @NonNull
    public final Button settingCallForwardAlwaysSpinner;

    @NonNull
    public final SwitchCompat settingCallForwardBusyToggleBtn;

    @NonNull
    public final Button settingCallForwardBusySpinner;

    @NonNull
    public final SwitchCompat settingCallForwardUnansweredToggleBtn;

    @NonNull
    public final Button settingCallForwardUnansweredSpinner;

    @NonNull
    public final SwitchCompat settingCallForwardUnreachableToggleBtn;

    @NonNull
    public final Button settingCallForwardUnreachableSpinner;

    @NonNull
    public final TextView btnClear;

    @NonNull
    public final TextView btnSave;

    private FragmentSettingsCallForwardBinding(@NonNull View rootView,
            @NonNull SwitchCompat settingCallForwardAlwaysToggleBtn,
            @NonNull Button settingCallForwardAlwaysSpinner,
            @NonNull SwitchCompat settingCallForwardBusyToggleBtn,
            @NonNull Button settingCallForwardBusySpinner,
            @NonNull SwitchCompat settingCallForwardUnansweredToggleBtn,
            @NonNull Button settingCallForwardUnansweredSpinner,
            @NonNull SwitchCompat settingCallForwardUnreachableToggleBtn,
            @NonNull Button settingCallForwardUnreachableSpinner,
            @NonNull TextView btnClear,
            @NonNull TextView btnSave) {
        this.rootView = rootView;
        this.settingCallForwardAlwaysToggleBtn = settingCallForwardAlwaysToggleBtn;
        this.settingCallForwardAlwaysSpinner = settingCallForwardAlwaysSpinner;
        this.settingCallForwardBusyToggleBtn = settingCallForwardBusyToggleBtn;
        this.settingCallForwardBusySpinner = settingCallForwardBusySpinner;
        this.settingCallForwardUnansweredToggleBtn = settingCallForwardUnansweredToggleBtn;
        this.settingCallForwardUnansweredSpinner = settingCallForwardUnansweredSpinner;
        this.settingCallForwardUnreachableToggleBtn = settingCallForwardUnreachableToggleBtn;
        this.settingCallForwardUnreachableSpinner = settingCallForwardUnreachableSpinner;
        this.btnClear = btnClear;
        this.btnSave = btnSave;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSettingsCallForwardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSettingsCallForwardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_settings_call_forward, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Finds each view by its id; a missing one is reported by its resource name. */
    @NonNull
    public static FragmentSettingsCallForwardBinding bind(@NonNull View rootView) {
        int id = 0;
        missing: {
            id = R.id.setting_call_forward_always_toggle_btn;
            SwitchCompat settingCallForwardAlwaysToggleBtn = rootView.findViewById(id);
            if (settingCallForwardAlwaysToggleBtn == null) break missing;
            id = R.id.setting_call_forward_always_spinner;
            Button settingCallForwardAlwaysSpinner = rootView.findViewById(id);
            if (settingCallForwardAlwaysSpinner == null) break missing;
            id = R.id.setting_call_forward_busy_toggle_btn;
            SwitchCompat settingCallForwardBusyToggleBtn = rootView.findViewById(id);
            if (settingCallForwardBusyToggleBtn == null) break missing;
            id = R.id.setting_call_forward_busy_spinner;
            Button settingCallForwardBusySpinner = rootView.findViewById(id);
            if (settingCallForwardBusySpinner == null) break missing;
            id = R.id.setting_call_forward_unanswered_toggle_btn;
            SwitchCompat settingCallForwardUnansweredToggleBtn = rootView.findViewById(id);
            if (settingCallForwardUnansweredToggleBtn == null) break missing;
            id = R.id.setting_call_forward_unanswered_spinner;
            Button settingCallForwardUnansweredSpinner = rootView.findViewById(id);
            if (settingCallForwardUnansweredSpinner == null) break missing;
            id = R.id.setting_call_forward_unreachable_toggle_btn;
            SwitchCompat settingCallForwardUnreachableToggleBtn = rootView.findViewById(id);
            if (settingCallForwardUnreachableToggleBtn == null) break missing;
            id = R.id.setting_call_forward_unreachable_spinner;
            Button settingCallForwardUnreachableSpinner = rootView.findViewById(id);
            if (settingCallForwardUnreachableSpinner == null) break missing;
            id = R.id.btn_clear;
            TextView btnClear = rootView.findViewById(id);
            if (btnClear == null) break missing;
            id = R.id.btn_save;
            TextView btnSave = rootView.findViewById(id);
            if (btnSave == null) break missing;
            return new FragmentSettingsCallForwardBinding((View) rootView, settingCallForwardAlwaysToggleBtn, settingCallForwardAlwaysSpinner, settingCallForwardBusyToggleBtn, settingCallForwardBusySpinner, settingCallForwardUnansweredToggleBtn, settingCallForwardUnansweredSpinner, settingCallForwardUnreachableToggleBtn, settingCallForwardUnreachableSpinner, btnClear, btnSave);
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
