/*
 * Relays the user's choice in the cancel-process confirmation dialog to an optional callback,
 * invoking it with true for the positive button and false for the negative one. Both buttons first
 * store the dialog's ask-again flag under ask_cancel_process_dialog in the activity's preferences,
 * so the choice is saved even when no callback is set. Only the positive click is logged.
 */
package app.processform;

import android.util.Pair;

import app.dialog.ConfirmationDialogListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity;
import kotlin.jvm.functions.Function1;
import preferences.PreferenceHelper;

public final class CancelProcessDialogListener implements ConfirmationDialogListener {

    public final ProcessFormActivity activity;
    public final Function1 callback;

    public CancelProcessDialogListener(ProcessFormActivity process,
                                       Function1 function1) {
        super();
        this.activity = process;
        this.callback = function1;
    }

    @Override
    public void onPositiveClick(boolean askAgain) {
        STWLoggerHelper.LOGGER
          .i(Pair.create("ProcessFormActivity",
            "handleCancelProcessClicked"), "MY_BUSINESS_PROCESS",
            "Positive button is clicked: cancel process");
        PreferenceHelper.getPreferences(this.activity)
          .putBoolean("ask_cancel_process_dialog",  askAgain);
        final Function1 function1 = this.callback;
        if (function1 != null) {
            function1.invoke(true);
        }
    }

    @Override
    public void onNegativeClick(boolean askAgain) {
        // The negative click stores the same flag but writes no log entry before passing false on.
        PreferenceHelper.getPreferences(this.activity)
          .putBoolean("ask_cancel_process_dialog", askAgain);
        final Function1 function1 = this.callback;
        if (function1 != null) {
            function1.invoke(false);
        }
    }
}
