/*
 * Handles the activation button on the login screen. It reads the token typed by the user,
 * trimmed, and starts an account login with it, or shows an inline error when nothing usable was
 * typed. The QR scan button is disabled while the login call is made and enabled again only if
 * that call throws.
 */
package app.callbacks;

import android.util.Pair;
import android.view.View;

import app.util.StringUtils;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.net.MalformedURLException;

public final class ActivationClickListener implements View.OnClickListener {
    public final BaseLoginActivity activity;

    public ActivationClickListener(BaseLoginActivity baseLoginActivity) {
        this.activity = baseLoginActivity;
    }

    @Override
    public final void onClick(View view) {
        STWLoggerHelper.LOGGER.i(Pair.create("BaseLoginActivity", "mActivationClickListener:onClick"), "AUTHENTICATION", "Activation button is pressed");
        BaseLoginActivity baseLoginActivity = this.activity;
        // Trimming first means input made only of spaces counts as empty and takes the error
        // branch.
        String trim = baseLoginActivity.tokenInput.getText().toString().trim();
        if (!StringUtils.isEmpty(trim)) {
            try {
                // Disabled before the login call; this listener enables it again only in the catch
                // below, when the call throws.
                baseLoginActivity.qrScanButton.setEnabled(false);
                STWAccountManager.getInstance().login(baseLoginActivity, 3, trim, baseLoginActivity.loginCallback);
            } catch (MalformedURLException | IllegalArgumentException e) {
                STWLoggerHelper.LOGGER.e(Pair.create("BaseLoginActivity", "mActivationClickListener:onClick"), e, "AUTHENTICATION", "");
                baseLoginActivity.qrScanButton.setEnabled(true);
            }
        } else {
            // 0 is View.VISIBLE, so the error text appears above the message set on the next line.
            baseLoginActivity.tokenErrorText.setVisibility(0);
            baseLoginActivity.tokenErrorText.setText(2132017923);
        }
    }
}
