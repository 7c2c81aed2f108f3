/*
 * Writes the checkbox results of a settings confirmation dialog to PreferenceHelper when its
 * button is clicked. kind picks the set of preference keys, and values supplies their new values
 * by position. The array must therefore hold at least as many entries as the kind writes: two for
 * kind 0, one for kind 1, one or two for kind 2, five for kind 3 and one for any other kind.
 */
package app.settings;

import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import preferences.PreferenceHelper;

/**
 * Saves the "don't show again" / "ask again" choices of a settings dialog. The kind selects which preferences are
 * written.
 **/
public final class PreferenceSaveListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final SettingOptionsFragment fragment;
    /**
     * Positional: values[i] goes to the i-th key of the chosen kind, and a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public final boolean[] values;

    public PreferenceSaveListener(SettingOptionsFragment fragment, boolean[] values, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.values = values;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingOptionsFragment fragment = this.fragment;
        boolean[] values = this.values;
        switch (kind) {
            case 0: PreferenceHelper.getPreferences(fragment.requireActivity()).putBoolean("call_forward_save_settings_dont_show_again", values[0]); PreferenceHelper.getPreferences(fragment.requireActivity()).putBoolean("call_forward_prompt_always_dont_show_again", values[1]);
            break;
            case 1: STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER; Pair logctx = Pair.create("SettingOptionsFragment", "onClick"); logger.d(logctx, "SETTINGS", " beaconBluetoothAlertPopup dialog : OK Button is pressed"); logger.d(Pair.create("SettingOptionsFragment", "onClick"), "SETTINGS", " beaconBluetoothAlertPopup new value saved : " + (values[0])); PreferenceHelper.getPreferences(fragment.getContext()).putBoolean("BeaconBluetoothAlertPopup", values[0]);
            break;
            // Kind 2 depends on the fragment's process click lock. When unlocked, values[0] goes
            // to the switch-channel key and values[1] to the leave-channel key. When locked, only
            // the leave-channel key is written, taken from values[0].
            case 2: if (!this.fragment.getMProcessClickLock()) { PreferenceHelper.getPreferences(this.fragment.getContext()).putBoolean("setting_ask_me_again_before_switch_channel", values[0]); PreferenceHelper.getPreferences(this.fragment.getContext()).putBoolean("setting_ask_me_again_before_leave_channel", values[1]); } else { PreferenceHelper.getPreferences(this.fragment.getContext()).putBoolean("setting_ask_me_again_before_leave_channel", values[0]); }
            break;
            // Kind 3 maps values[0] through values[4], in order, onto the five process dialog
            // keys.
            case 3: PreferenceHelper.getPreferences(fragment.requireActivity()).putBoolean("ask_owner_dialog", values[0]); PreferenceHelper.getPreferences(fragment.requireActivity()).putBoolean("ask_cancel_owner_dialog", values[1]); PreferenceHelper.getPreferences(fragment.requireActivity()).putBoolean("ask_complete_process_dialog", values[2]); PreferenceHelper.getPreferences(fragment.requireActivity()).putBoolean("ask_cancel_process_dialog", values[3]); PreferenceHelper.getPreferences(fragment.getContext()).putBoolean("ask_process_auto_cleaning_dialog" , values[4]);
            break;
            default: PreferenceHelper.getPreferences(this.fragment.getContext()).putBoolean("ask_again_user_availability", values[0]);
        }
    }
}
