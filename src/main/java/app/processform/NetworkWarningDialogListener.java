/*
 * Handles the network warning confirmation dialog for the process form. A positive click logs,
 * saves the dialog's checkbox state under the preference key given at construction and then
 * finishes the activity. A negative click does nothing, so neither the preference nor the activity
 * changes.
 */
package app.processform;

import android.util.Pair;

import app.dialog.ConfirmationDialogListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity;
import preferences.PreferenceHelper;

public final class NetworkWarningDialogListener implements ConfirmationDialogListener {

    public final ProcessFormActivity activity;
    public final String preferenceKey;

    public NetworkWarningDialogListener(ProcessFormActivity basicActivity,
                                        String arg) {
        this.activity = basicActivity;
        this.preferenceKey = arg;
    }

    @Override
    public void onPositiveClick(boolean isChecked) {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity",
            "showNetworkWarningDialog"),
          "MY_BUSINESS_PROCESS",
          "Positive button is clicked");
        PreferenceHelper.getPreferences(this.activity)
          .putBoolean(this.preferenceKey, isChecked);
        this.activity.finish();
    }

    @Override
    public void onNegativeClick(boolean isChecked) {
    }
}
