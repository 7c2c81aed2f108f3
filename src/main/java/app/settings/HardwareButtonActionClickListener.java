/*
 * Opens a single-choice dialog of hardware button actions for the accessories settings. It takes
 * the actions the fragment offers, resolves the saved hardware_button_action id (default 1) to an
 * action, builds labels from each action's label resource and marks the saved action as checked. A
 * dialog already showing in the fragment's channelDialog slot is dismissed first and replaced by
 * the new one.
 */
package app.settings;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.ArrayList;

import app.util.DialogClickListener2;
import dialogs.DialogHelper;
import preferences.PreferenceHelper;

public final class HardwareButtonActionClickListener implements View.OnClickListener {
    public final SettingAccessoriesFragment fragment;

    @Override
    public void onClick(View view) {
        ArrayList<EmergencyAlertType> availableHardwareButtonActions = this.fragment.getAvailableHardwareButtonActions();
        // With a single available action there is nothing to choose, so no dialog is shown.
        if (availableHardwareButtonActions.size() == 1) return;
        EmergencyAlertType defaultSelectedAction = SettingAccessoriesFragment.getButtonActionById(
                PreferenceHelper.getStrategy(
                        this.fragment.getContext()
                ).getLong("hardware_button_action", 1L)
        );

        // A saved id that resolves to no action also ends the click here, after a debug log.
        if (defaultSelectedAction == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "initEvent"), "SETTINGS", "defaultSelectedAction is null");
            return;
        }
        CharSequence[] charSequences = new CharSequence[availableHardwareButtonActions.size()];
        // Stays -1 when the saved action is not in the available list, and it is passed as the
        // checked position either way.
        int defaultSelectedActionId = -1;
        for (int i = 0; i < availableHardwareButtonActions.size(); i++) {
            charSequences[i] = this.fragment.getContext().getResources().getString(((EmergencyAlertType) availableHardwareButtonActions.get(i)).labelResId);
            if (((EmergencyAlertType) availableHardwareButtonActions.get(i)).equals(defaultSelectedAction))
                defaultSelectedActionId = i;
        }
        if (this.fragment.channelDialog != null && this.fragment.channelDialog.isShowing()) {
            this.fragment.channelDialog.dismiss();
            this.fragment.channelDialog = null;
        }
        this.fragment.channelDialog = DialogHelper.showSingleChoiceDialog(this.fragment.getActivity(), charSequences, defaultSelectedActionId, new DialogClickListener2(4, this, availableHardwareButtonActions));
    }

    public HardwareButtonActionClickListener(SettingAccessoriesFragment settingAccessoriesFragment) {
        this.fragment = settingAccessoriesFragment;
    }
}
