/*
 * Handles the action chosen for the first BLE accessory button. It logs the action id, puts the
 * action's label on the activity's scan button and saves the id under "settingButtonActionOne". An
 * id of zero or less shows the no-action label, saves -1 and clears the saved first channel
 * through the view model. Only id 1 shows the pair button, which is the channel selector. Any
 * other id hides the pair button and empties "settingPttOneChannel".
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

public final class BleOptionOneCallback implements Function1 {
    public final BLEWirelessAccessoriesActivity activity;

    public BleOptionOneCallback(BLEWirelessAccessoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object invoke(Object o) {
        PttAction option = (PttAction) o;
        Pair pair = Pair.create(BLEWirelessAccessoriesActivity.class.getSimpleName(), "HardwareOptions");
        StringFormatter.appendAndLog(new StringBuilder("option id = "), option.actionId, LOGGER, pair, "SETTINGS");
        // Only positive ids are saved as they are, and 0 and negatives all become -1. For example,
        // id 3 saves 3, while id 0 or -5 both save -1.
        if (option.actionId > 0) {
            activity.scanButton.setText(activity.getString(option.labelResId));
            PreferenceHelper.getPreferences(activity).putInt("settingButtonActionOne", option.actionId);
        } else {
            activity.scanButton.setText(activity.getString(R.string.no_action));
            PreferenceHelper.getPreferences(activity).putInt("settingButtonActionOne", -1);
            //Reset the saved channel ID
            activity.viewModel.setChannelPref("settingPttOneChannel", "");
        }
        // Id 1 is the only action tied to a channel. Choosing id 2, for example, hides the pair
        // button and erases the saved channel, so no old channel stays stored for a button that no
        // longer needs one.
        if (option.actionId == 1) {
            activity.pairButton.setVisibility(View.VISIBLE);
            String channelName = PreferenceHelper.getPreferences(activity).getString("settingPttOneChannel", "");
            // The pair button's text is replaced only when no channel name is stored. A stored
            // name leaves the current label as it is.
            if (channelName == null || channelName.isEmpty()) {
                activity.pairButton.setText(activity.getString(R.string.no_action));
            }
        } else {
            activity.pairButton.setVisibility(View.GONE);
            PreferenceHelper.getPreferences(activity).putString("settingPttOneChannel", "");
        }
        return null;
    }
}
