/*
 * Receives the login outcome and the later synchronization events for the login screen. Errors go
 * to the activity's handleError, and both error and success enable the QR scan button. When
 * synchronization starts, it may store the company id in preferences before showing the
 * synchronization step. When synchronization finishes, the activity decides whether to move on to
 * the wizard.
 */
package app.callbacks;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.account.STWAccountError;
import com.dormeren.smartms.lib.core.api.account.login.CompletionCallback;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import app.util.StringUtils;
import preferences.PreferenceHelper;

public final class LoginCompletionCallback implements CompletionCallback {
    public final BaseLoginActivity activity;

    public LoginCompletionCallback(BaseLoginActivity baseLoginActivity) {
        this.activity = baseLoginActivity;
    }

    @Override
    public final void onError(STWAccountError error) {
        STWAccountError sTWAccountError = (STWAccountError) error;
        STWLoggerHelper.LOGGER.w(Pair.create("BaseLoginActivity", "onError"), "AUTHENTICATION", "completion callback error received :" + sTWAccountError.getMessage());
        BaseLoginActivity baseLoginActivity = this.activity;
        baseLoginActivity.handleError(sTWAccountError);
        // The scan button is enabled again whether the login failed or succeeded, so a new scan
        // can follow either outcome.
        baseLoginActivity.qrScanButton.setEnabled(true);
    }

    @Override
    public final void onSuccess() {
        STWLoggerHelper.LOGGER.i(Pair.create("BaseLoginActivity", "onSuccess"), "AUTHENTICATION", "Completion callBack ");
        this.activity.qrScanButton.setEnabled(true);
    }

    @Override
    public final void onSynchronizationFinished() {
        STWLoggerHelper.LOGGER.i(Pair.create("BaseLoginActivity", "onSynchronizationFinished"), "AUTHENTICATION", "synchronization finished");
        this.activity.goToWizardIfAuthenticated();
    }

    @Override
    public final void onSynchronizationStarted() {
        STWLoggerHelper.LOGGER.i(Pair.create("BaseLoginActivity", "onSynchronizationStarted"), "AUTHENTICATION", "synchronization started");
        BaseLoginActivity baseLoginActivity = this.activity;
        // The company id is copied under current_org_id only when this boolean resource is true
        // and the stored id is non-empty; otherwise preferences are left untouched.
        if (baseLoginActivity.getResources().getBoolean(2131034207)) {
            String companyId = STWAccountSettings.getInstance().getCompanyId(baseLoginActivity);
            if (!StringUtils.isEmpty(companyId)) {
                PreferenceHelper.getPreferences(baseLoginActivity).putString("current_org_id", companyId);
            }
        }
        baseLoginActivity.displaySynchronizationStep();
    }
}
