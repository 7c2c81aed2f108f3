/*
 * Receives the result of the availability update started by AvailabilityDialogOkListener and
 * restores the availability button. Both outcomes return the button to full opacity and enable it
 * again. An error also puts back the label the button showed before the dialog's choice was
 * applied.
 */
package app.settings;

import android.util.Pair;
import android.widget.Button;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettingsError;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class AvailabilityUpdateCallback implements STWOperationCallback {
    public final AvailabilityDialogOkListener dialogListener;
    /**
     * The button label captured by the OK listener before it wrote the newly chosen option.
     */
    public final String previousText;

    @Override
    public void onError(com.dormeren.smartms.lib.core.api.Error apiError) {
        STWAccountSettingsError error = (STWAccountSettingsError) apiError;
        ((Button) dialogListener.fragment.binding.availabilitySpinner).setText(previousText);
        ((Button) dialogListener.fragment.binding.availabilitySpinner).setAlpha(1);
        ((Button) dialogListener.fragment.binding.availabilitySpinner).setEnabled(true);
    }

    @Override
    public void onSuccess() {
        // On success, the new label set by the OK listener stays; only the dimming and disabling
        // are undone.
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "requestSipToChangeUserAvailability"),
                "SETTINGS|SETTINGS_USER", " onSuccess changing USER AVAILABILITY ");
        ((Button) dialogListener.fragment.binding.availabilitySpinner).setAlpha(1);
        ((Button) dialogListener.fragment.binding.availabilitySpinner).setEnabled(true);
    }

    public AvailabilityUpdateCallback(AvailabilityDialogOkListener dialogListener, String previousText) {

        this.dialogListener = dialogListener;
        this.previousText = previousText;
    }
}
