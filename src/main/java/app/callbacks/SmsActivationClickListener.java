/*
 * Click handler for the SMS activation button. It passes the trimmed text of the code input to the
 * activity's startLoginWithSmsActivationCode.
 */
package app.callbacks;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class SmsActivationClickListener implements View.OnClickListener {
    public final BaseLoginActivity activity;

    public SmsActivationClickListener(BaseLoginActivity baseLoginActivity) {
        this.activity = baseLoginActivity;
    }

    @Override
    public final void onClick(View view) {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseLoginActivity", "mSMSActivationClickListener:onClick"), "AUTHENTICATION", "Activation button is pressed");
        BaseLoginActivity baseLoginActivity = this.activity;
        // Unlike the token button, nothing checks for emptiness here; a blank input reaches the
        // activity as an empty string.
        baseLoginActivity.startLoginWithSmsActivationCode(baseLoginActivity.codeInput.getText().toString().trim());
    }
}
