/*
 * Back-press handler for the bug report screen. It logs a warning and passes the decision to the
 * activity's handleBackPress.
 */
package app.callbacks;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.util.Pair;

import com.dormeren.smartms.ui.activity.BugReportActivity;

import androidx.activity.OnBackPressedCallback;

public final class BugReportBackCallback extends OnBackPressedCallback {
    public final BugReportActivity activity;

    public BugReportBackCallback(BugReportActivity activity) {
        // The handler is created enabled, so once it is registered it takes every back press from
        // the default handling.
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        LOGGER.w(Pair.create(BugReportActivity.class.getSimpleName(), "onBackPressed"), "APPLICATION", "custom onBack pressed");
        activity.handleBackPress();
    }
}
