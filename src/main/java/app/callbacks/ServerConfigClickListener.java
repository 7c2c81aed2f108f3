/*
 * Click handler for the login screen's server setting. It reads the current configuration server
 * URL, falls back to a hint string when none is set, and opens a text input dialog prefilled with
 * it. The dialog's result goes to a ServerAddressInputCallback, which gets this listener and
 * reaches the activity through its activity field.
 */
package app.callbacks;

import android.app.Dialog;
import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfiguration;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import app.dialog.DialogHelper;
import app.util.StringUtils;

public final class ServerConfigClickListener implements View.OnClickListener {
    public final BaseLoginActivity activity;

    public ServerConfigClickListener(BaseLoginActivity baseLoginActivity) {
        this.activity = baseLoginActivity;
    }

    @Override
    public final void onClick(View view) {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.i(Pair.create("BaseLoginActivity", "onAttachmentClick"), "AUTHENTICATION", "icon login pressed");
        logger.i(Pair.create("BaseLoginActivity", "onAttachmentClick"), "AUTHENTICATION", MainApplication.getContext().getPackageName());
        BaseLoginActivity baseLoginActivity = this.activity;
        String currentConfigurationServerUrl = new STWConfiguration(baseLoginActivity).getCurrentConfigurationServerUrl(baseLoginActivity);
        if (StringUtils.isEmpty(currentConfigurationServerUrl)) {
            currentConfigurationServerUrl = baseLoginActivity.getString(R.string.lb_settings_rf_config_server_address_hint);
        }
        Dialog dialog = baseLoginActivity.alternateDialog;
        // A new dialog opens only when none is stored or the stored one is not showing, so
        // repeated clicks do not stack dialogs; the new one replaces alternateDialog.
        if (dialog == null || !dialog.isShowing()) {
            baseLoginActivity.alternateDialog = DialogHelper.showTextInputDialog(baseLoginActivity, baseLoginActivity.getString(R.string.activity_login_title), currentConfigurationServerUrl, false, true, -1, new ServerAddressInputCallback(this));
        }
    }
}
