/*
 * When the USB accessory emergency button is pressed, builds a single-choice dialog of the SOS
 * actions available for the USB accessory, each labelled from its string resource. It preselects
 * the action saved under "settingUsbAccessorySosActionButton". The tapped position, the list and
 * the dialog are passed to the fragment's onUsbActionChanged. The dialog is kept in the fragment's
 * channelDialog, so a new press replaces one still showing.
 */
package app.settings;

import android.util.Pair;
import android.view.View;

import dialogs.DialogHelper;
import preferences.PreferenceHelper;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.ArrayList;

public final class UsbAccessoryEmergencyClickListener implements View.OnClickListener {

    public final SettingAccessoriesFragment fragment;

    public UsbAccessoryEmergencyClickListener(final SettingAccessoriesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "onClick"), "USB_HARDWARE", "click on USB Accessory Emergency Action Button");
        final ArrayList<EmergencyAlertType> availableUsbSosActions = fragment.getAvailableUsbSosActions();
        // no need to show dialog if only one SOS action is supported
        if (availableUsbSosActions.size() <= 1) {
            return;
        }
        // The stored id defaults to 2 when nothing is saved. If getButtonActionById returns null,
        // no dialog is shown.
        final EmergencyAlertType defaultSelectedAction = SettingAccessoriesFragment.getButtonActionById(PreferenceHelper.getPreferences(fragment.getContext()).getLong("settingUsbAccessorySosActionButton", 2L));
        if (defaultSelectedAction == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "onClick"), "USB_HARDWARE", "defaultSelectedAction for USB accessory is null");
            return;
        }
        final CharSequence[] sosActions = new CharSequence[availableUsbSosActions.size()];
        // The index stays -1 when the saved action is not among the available ones, and that value
        // is passed on as the dialog's preselected index.
        int selectedIndex = -1;
        for (int i = 0; i < availableUsbSosActions.size(); i++) {
            EmergencyAlertType action = availableUsbSosActions.get(i);
            sosActions[i] = fragment.getContext().getResources().getString(action.labelResId);
            if (availableUsbSosActions.get(i).equals(defaultSelectedAction)) {
                selectedIndex = i;
            }
        }
        // Any dialog from an earlier press that is still showing is dismissed first, so only one
        // choice dialog is open at a time.
        if (fragment.channelDialog != null && fragment.channelDialog.isShowing()) {
            fragment.channelDialog.dismiss();
            fragment.channelDialog = null;
        }
        fragment.channelDialog = DialogHelper.showSingleChoiceDialog(fragment.getActivity(), sosActions, selectedIndex, (dialog, position) -> {
            // The lambda captures this press's list, so the reported position indexes the same
            // list the labels were built from.
            fragment.onUsbActionChanged(availableUsbSosActions, dialog, position);
        });
    }
}
