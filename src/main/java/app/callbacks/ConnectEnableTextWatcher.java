/*
 * Watches the company ID field, and only on login step 0 enables the Next button once the trimmed
 * text is longer than four characters. It also clears the field's error before every edit.
 */
package app.callbacks;

import logging.LogHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import text.StringFormatter;

public final class ConnectEnableTextWatcher implements TextWatcher {
    public final BaseLoginActivity activity;

    public ConnectEnableTextWatcher(BaseLoginActivity baseLoginActivity) {
        this.activity = baseLoginActivity;
    }

    public final void afterTextChanged(Editable editable) {
        if (this.activity.getLoginStep() == 0) {
            // Example: "  abcde " trims to five characters and enables the button, while "abcd"
            // leaves it disabled.
            boolean z = this.activity.companyIdInput.getText().toString().trim().length() > 4;
            this.activity.updateNextButtonState(z);
            STWLoggerHelper.LOGGER.d(Pair.create("BaseLoginActivity", "afterTextChanged"), "AUTHENTICATION", "afterTextChanged");
            LogHelper.logValue("Btn Connect View is enabled =", z, STWLoggerHelper.LOGGER, Pair.create("BaseLoginActivity", "afterTextChanged"), "AUTHENTICATION");
        }
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Any earlier validation error disappears as soon as the user starts editing again.
        this.activity.companyIdLayout.setError((CharSequence) null);
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
