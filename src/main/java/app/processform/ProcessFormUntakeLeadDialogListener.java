/*
 * Handles the confirmation dialog for giving up the lead on a process. Both buttons save the
 * ask-again flag under ask_cancel_owner_dialog in the activity's preferences. Only the positive
 * button logs the flag and then runs the callback. The callback is called without a null check, so
 * the listener must be built with a non-null one.
 */
package app.processform;

import android.util.Pair;

import app.dialog.ConfirmationDialogListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity;
import kotlin.jvm.functions.Function0;
import preferences.PreferenceHelper;
import logging.LogHelper;

public final class ProcessFormUntakeLeadDialogListener implements ConfirmationDialogListener {

    public final ProcessFormActivity activity;
    public final Function0 callback;

    public ProcessFormUntakeLeadDialogListener(ProcessFormActivity activity,
                                               Function0 callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onPositiveClick(boolean askAgain) {
        LogHelper.logInfo("Positive button is clicked on untake the lead dialog with ask again option = ",
                askAgain, STWLoggerHelper.LOGGER,
                Pair.create("ProcessFormActivity", "onClickUnTakeTheLead"),
                "MY_BUSINESS_PROCESS");
        PreferenceHelper.getPreferences(activity)
                .putBoolean("ask_cancel_owner_dialog",
                        askAgain);
        // The callback runs after the preference is saved, so the stored flag is already in place
        // for whatever it does.
        callback.invoke();

    }

    @Override
    public void onNegativeClick(boolean askAgain) {
        PreferenceHelper.getPreferences(activity)
                .putBoolean("ask_cancel_owner_dialog",
                        askAgain);
    }
}
