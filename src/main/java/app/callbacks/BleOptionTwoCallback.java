/*
 * Handles the action chosen for the second BLE accessory button, in the same way as the first
 * button but with other widgets and keys. The label goes on the disconnect button and the id is
 * saved under "settingButtonActionTwo", or -1 when the id is zero or less. Id 1 shows the settings
 * button as the channel selector for "settingPttTwoChannel". Any other id hides that button and
 * clears the channel key.
 */
package app.callbacks;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity;

import app.dialog.PttAction;

import text.StringFormatter;
import kotlin.jvm.functions.Function1;
import preferences.PreferenceHelper;

public final class BleOptionTwoCallback implements Function1 {
    public final BLEWirelessAccessoriesActivity activity;

    public BleOptionTwoCallback(BLEWirelessAccessoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object invoke(Object o) {
        PttAction option = (PttAction) o;
        Pair pair = Pair.create(BLEWirelessAccessoriesActivity.class.getSimpleName(), "HardwareOptions");
        StringFormatter.appendAndLog(new StringBuilder("option id = "), option.actionId, LOGGER, pair, "SETTINGS");
        // A positive id is saved unchanged. Zero or a negative id is saved as -1, and the saved
        // second channel is reset through the view model.
        if (option.actionId > 0) {
            activity.disconnectButton.setText(activity.getString(option.labelResId));
            PreferenceHelper.getPreferences(activity).putInt("settingButtonActionTwo", option.actionId);
        } else {
            activity.disconnectButton.setText(activity.getString(R.string.no_action));
            PreferenceHelper.getPreferences(activity).putInt("settingButtonActionTwo", -1);
            activity.viewModel.setChannelPref("settingPttTwoChannel", "");
        }
        // Only id 1 keeps a channel. For any other id the stored "settingPttTwoChannel" is
        // emptied, so a later switch back to id 1 starts with no channel.
        if (option.actionId == 1) {
            activity.settingsButton.setVisibility(View.VISIBLE);
            String channelName = PreferenceHelper.getPreferences(activity).getString("settingPttTwoChannel", "");
            if (channelName == null || channelName.isEmpty()) {
                activity.settingsButton.setText(activity.getString(R.string.no_action));
            }
        } else {
            activity.settingsButton.setVisibility(View.GONE);
            PreferenceHelper.getPreferences(activity).putString("settingPttTwoChannel", "");
        }
        return null;
    }
}
