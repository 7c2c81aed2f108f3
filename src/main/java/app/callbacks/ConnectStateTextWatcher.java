/*
 * Watches the phone field, and only on login step 1 keeps both the Next button and the Connect
 * button matched to whether the phone input is empty. On other steps the event is still logged,
 * but nothing changes.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class ConnectStateTextWatcher implements TextWatcher {
    public final BaseLoginActivity activity;

    public ConnectStateTextWatcher(BaseLoginActivity baseLoginActivity) {
        this.activity = baseLoginActivity;
    }

    public final void afterTextChanged(Editable editable) {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseLoginActivity", "afterTextChanged"), "AUTHENTICATION", "afterTextChanged");
        // Only step 1 reacts here; step 0 is handled by the company-ID watcher.
        if (this.activity.getLoginStep() == 1) {
            // The step's Next button follows the field, as RegistrationCallback2 set it on entering the step.
            this.activity.updateNextButtonState(!this.activity.phoneInput.isInputEmpty());
            // Empty input dims Connect to 0.3 alpha and disables it; the early return skips the
            // enabling branch below.
            if (this.activity.phoneInput.isInputEmpty()) {
                this.activity.connectButton.setAlpha(0.3f);
                this.activity.connectButton.setEnabled(false);
                STWLoggerHelper.LOGGER.i(Pair.create("BaseLoginActivity", "afterTextChanged"), "AUTHENTICATION", "Btn Connect View is disabled ");
                return;
            }
            // Non-empty input restores full opacity and enables Connect, so deleting and retyping
            // switches it back and forth.
            this.activity.connectButton.setAlpha(1.0f);
            this.activity.connectButton.setEnabled(true);
            STWLoggerHelper.LOGGER.i(Pair.create("BaseLoginActivity", "afterTextChanged"), "AUTHENTICATION", "Btn Connect View is enabled ");
        }
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
