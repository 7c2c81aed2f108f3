/*
 * Back-press callback that only logs the press; while it is enabled and registered, it consumes
 * the back event, so no back navigation happens.
 */
package app.callbacks;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import androidx.activity.OnBackPressedCallback;

public final class UpdateBackPressCallback extends OnBackPressedCallback {
    @Override
    public final void handleOnBackPressed() {
        STWLoggerHelper.LOGGER.i(Pair.create("UpdateAppVersionActivity", "handleOnBackPressed"), "APPLICATION", " back button pressed");
    }

    public UpdateBackPressCallback(boolean z) {
        super(z);
    }
}
