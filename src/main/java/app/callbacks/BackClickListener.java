/*
 * Logs each tap on the login screen's back button under the authentication tag, then hands it to
 * the activity's handleBackPressed, so this button and the activity share one back path.
 */
package app.callbacks;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class BackClickListener implements View.OnClickListener {
    public final BaseLoginActivity activity;

    public BackClickListener(BaseLoginActivity baseLoginActivity) {
        this.activity = baseLoginActivity;
    }

    public final void onClick(View view) {
        STWLoggerHelper.LOGGER.i(Pair.create("BaseLoginActivity", "mBackClickListener:onClick"), "AUTHENTICATION", "Back button is pressed");
        this.activity.handleBackPressed();
    }
}
