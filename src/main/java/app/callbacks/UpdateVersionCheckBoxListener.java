/*
 * Handles clicks on the show-again checkbox by saving the inverse of its checked state as the
 * showUpgradeNotification preference. Example: a checked box stores false, and an unchecked box
 * stores true.
 */
package app.callbacks;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.UpdateVersionActivity;

import preferences.PreferenceHelper;

public final class UpdateVersionCheckBoxListener implements View.OnClickListener {
    public final UpdateVersionActivity activity;

    public UpdateVersionCheckBoxListener(UpdateVersionActivity updateVersionActivity) {
        this.activity = updateVersionActivity;
    }

    public final void onClick(View view) {
        STWLoggerHelper.LOGGER.i(Pair.create("UpdateVersionActivity", "initEvent"), "APPLICATION", "Click on show again checkBox");
        UpdateVersionActivity activity = this.activity;
        PreferenceHelper.of(activity).putBoolean("showUpgradeNotification", !activity.showAgainCheckBox.isChecked());
    }
}
