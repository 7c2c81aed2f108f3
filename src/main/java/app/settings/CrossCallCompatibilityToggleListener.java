/*
 * Saves the cross-call compatibility switch state for the accessories settings. Each toggle logs
 * the new state, writes it as the boolean preference crosscall_compatibility_button_action and
 * then confirms the switch change.
 */
package app.settings;

import logging.LogHelper;
import text.StringFormatter;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;
import com.dormeren.smartms.ui.view.ToggleStateListener;

import preferences.PreferenceHelper;

public final class CrossCallCompatibilityToggleListener implements ToggleStateListener {
    public final SettingAccessoriesFragment fragment;

    @Override
    public void onToggleChangeState(boolean isChecked, SwitchResponseRevertListener willResponseRevert) {
        LogHelper.logValue("mCrossCallCompatibilityButton isChecked value :", isChecked, STWLoggerHelper.LOGGER,
                Pair.create("SettingAccessoriesFragment", "initEvent"), "BLUETOOTH_LE");
        PreferenceHelper.getStrategy(fragment.getContext()).putBoolean("crosscall_compatibility_button_action", isChecked);
        // Confirmation comes after the preference write and always passes true, whatever the new
        // state is.
        willResponseRevert.onConfirmed(true);
    }

    public CrossCallCompatibilityToggleListener(SettingAccessoriesFragment settingAccessoriesFragment) {
        fragment = settingAccessoriesFragment;
    }
}
