/*
 * Handles a system back press on a contact selection screen. It logs two info entries under the
 * CONTACT tag and then hands control to the activity's exitScreen.
 */
package app.contact.ui;

import android.util.Pair;

import androidx.activity.OnBackPressedCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class BackPressedCallback extends OnBackPressedCallback {
    public final BaseSelectContactActivity activity;

    public BackPressedCallback(BaseSelectContactActivity activity) {
        // Passing false creates the callback disabled, so the back dispatcher skips it and back
        // presses go elsewhere until setEnabled(true) is called on it.
        super(false);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.i(Pair.create("BaseSelectContactActivityKt", "handleOnBackPressed"), "CONTACT", "onBackPressed");
        // Both log lines are written before exitScreen, so they appear even if leaving the screen
        // throws.
        BaseSelectContactActivity activity = this.activity;
        loggerDelegate.i(Pair.create("BaseSelectContactActivityKt", "backButtonPressed"), "CONTACT", "onBackPressed");
        activity.exitScreen();
    }
}
