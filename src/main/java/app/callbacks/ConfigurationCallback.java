/*
 * Completion handler for a configuration apply started from the login screen; both outcomes hide
 * the QR-code loading view and end with a long toast. On failure it logs the message and brings
 * the input container back. On success it shows the configuration container, clears the typed
 * company id and phone inputs, and drops the company id stored by the account manager, so the
 * applied configuration does not keep the old id.
 */
package app.callbacks;

import android.util.Pair;
import android.widget.Toast;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.environment.configuration.CompletionCallback;
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfigurationError;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class ConfigurationCallback implements CompletionCallback {
    public final BaseLoginActivity activity;

    public ConfigurationCallback(BaseLoginActivity baseLoginActivity) {
        this.activity = baseLoginActivity;
    }

    @Override
    public final void onError(STWConfigurationError error) {
        // The callback is typed STWCallback<STWConfigurationError>, so the cast always holds.
        STWConfigurationError sTWConfigurationError = (STWConfigurationError) error;
        STWLoggerHelper.LOGGER.d(Pair.create("BaseLoginActivity", "mConfigurationCallback"), "AUTHENTICATION", "on error = " + sTWConfigurationError.getMessage());
        BaseLoginActivity baseLoginActivity = this.activity;
        // 8 and 0 are View.GONE and View.VISIBLE, so the loading view is swapped for the inputs
        // the user can retry with.
        baseLoginActivity.qrcodeLoadingContainer.setVisibility(8);
        baseLoginActivity.inputContainer.setVisibility(0);
        Toast.makeText(baseLoginActivity, R.string.rf_config_apply_missing_data, 1).show();
    }

    @Override
    public final void onSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseLoginActivity", "mConfigurationCallback"), "AUTHENTICATION", "on success");
        BaseLoginActivity baseLoginActivity = this.activity;
        baseLoginActivity.configurationContainer.setVisibility(0);
        baseLoginActivity.qrcodeLoadingContainer.setVisibility(8);
        baseLoginActivity.companyIdInput.getText().clear();
        baseLoginActivity.phoneInput.clearInputs();
        STWAccountManager.getInstance().clearCompanyId(baseLoginActivity);
        Toast.makeText(baseLoginActivity, R.string.rf_config_applied, 1).show();
    }
}
