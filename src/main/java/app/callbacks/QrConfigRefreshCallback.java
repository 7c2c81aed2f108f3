/*
 * Handles the result of refreshing the last saved QR-code configuration. On failure it logs and
 * hides the hint view; on success it shows the hint view and recreates the activity.
 */
package app.callbacks;

import android.view.View;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.environment.configuration.CompletionCallback;
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfigurationError;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class QrConfigRefreshCallback implements CompletionCallback {
    /**
     * Both methods cast this to LoginActivity to reach hintView, so the callback works only when
     * given a LoginActivity; any other BaseLoginActivity throws ClassCastException.
     */
    public final BaseLoginActivity activity;

    public QrConfigRefreshCallback(BaseLoginActivity baseLoginActivity) {
        this.activity = baseLoginActivity;
    }

    @Override
    public final void onError(STWConfigurationError error) {
        STWConfigurationError sTWConfigurationError = (STWConfigurationError) error;
        STWLoggerHelper.LOGGER.e(Pair.create("BaseLoginActivity", "initView"), "AUTHENTICATION", "Error when refreshing configuration :" + sTWConfigurationError.getMessage());
        ((com.dormeren.smartms.ui.activity.LoginActivity) this.activity).hintView.setVisibility(View.GONE);
    }

    @Override
    public final void onSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseLoginActivity", "initView"), "AUTHENTICATION", "refresh last saved qr code configuration was successful ");
        BaseLoginActivity baseLoginActivity = this.activity;
        ((com.dormeren.smartms.ui.activity.LoginActivity) baseLoginActivity).hintView.setVisibility(View.VISIBLE);
        baseLoginActivity.recreate();
    }
}
