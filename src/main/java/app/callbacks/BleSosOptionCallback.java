/*
 * Handles the action chosen for the SOS accessory button. It logs the action id, shows the
 * action's label on the activity's forget button and saves the id under "settingSosActionButton".
 * Unlike the PTT buttons, no channel is involved.
 */
package app.callbacks;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.util.Pair;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity;

import app.dialog.PttAction;

import text.StringFormatter;
import kotlin.jvm.functions.Function1;
import preferences.PreferenceHelper;

public final class BleSosOptionCallback implements Function1 {
    public final BLEWirelessAccessoriesActivity activity;

    public BleSosOptionCallback(BLEWirelessAccessoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object invoke(Object o) {
        PttAction option = (PttAction) o;
        Pair pair = Pair.create(BLEWirelessAccessoriesActivity.class.getSimpleName(), "HardwareOptions");
        StringFormatter.appendAndLog(new StringBuilder("option id = "), option.actionId, LOGGER, pair, "SETTINGS");
        // Positive ids are saved as they are. Zero or a negative id shows the no-action label and
        // saves -1, for example id 0 saves -1.
        if (option.actionId > 0) {
            activity.forgetButton.setText(activity.getString(option.labelResId));
            PreferenceHelper.getPreferences(activity).putInt("settingSosActionButton", option.actionId);
        } else {
            activity.forgetButton.setText(activity.getString(R.string.no_action));
            PreferenceHelper.getPreferences(activity).putInt("settingSosActionButton", -1);
        }
        return null;
    }
}
