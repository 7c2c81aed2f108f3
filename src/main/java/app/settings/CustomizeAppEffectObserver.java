/*
 * Reacts to settings commands observed from LiveData on behalf of CustomizeAppFragment.
 * SettingsCommandOne only reloads the fragment's data. SettingsCommandTwo finishes a reset by
 * dismissing the progress dialog, showing a confirmation dialog and reloading.
 * SettingsCommandThree finishes a failed reset with a network-error toast. Any other
 * SettingsCommand subtype falls through every branch and is ignored.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import app.ixnotro.SettingsCommand;
import app.ixnotro.SettingsCommandOne;
import app.ixnotro.SettingsCommandThree;
import app.ixnotro.SettingsCommandTwo;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class CustomizeAppEffectObserver implements Observer<SettingsCommand> {

    private final CustomizeAppFragment fragment;

    public CustomizeAppEffectObserver(final CustomizeAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(final SettingsCommand settingsUIEffect) {
        if (settingsUIEffect instanceof SettingsCommandOne) {
            STWLoggerHelper.LOGGER.i(Pair.create("CustomizeAppFragment", "initObserves"), "SETTINGS", "CustomizeAppUIEffect: InitData");
            fragment.initData();
        } else if (settingsUIEffect instanceof SettingsCommandTwo) {
            STWLoggerHelper.LOGGER.i(Pair.create("CustomizeAppFragment", "initObserves"), "SETTINGS", "CustomizeAppUIEffect: ResetSettingSuccess");
            fragment.dismissProgressDialog();
            Context context = fragment.getContext();
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            // The view is inflated with a null parent because it is handed to the dialog builder
            // through setView rather than attached to a layout here.
            final View view = View.inflate(context, R.layout.reset_settings_dialog, null);
            TextView dialogTextView = (TextView) view.findViewById(R.id.rstText);
            dialogTextView.setText(R.string.st_reset_settings_confirmed_msg);
            builder.setView(view);
            Dialog dialog = builder.create();
            dialog.show();
            // The data is reloaded after the dialog is shown, so the screen behind the
            // confirmation reflects the values left by the reset.
            fragment.initData();
        } else if (settingsUIEffect instanceof SettingsCommandThree) {
            STWLoggerHelper.LOGGER.i(Pair.create("CustomizeAppFragment", "initObserves"), "SETTINGS", "CustomizeAppUIEffect: ResetSettingsError");
            Toast.makeText(fragment.getActivity(), R.string.network_error_default_message, Toast.LENGTH_LONG).show();
            // On error the data is not reloaded, so the screen keeps the values it showed before
            // the reset attempt.
            fragment.dismissProgressDialog();
        }
    }
}
