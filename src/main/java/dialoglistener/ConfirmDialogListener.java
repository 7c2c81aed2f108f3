package dialoglistener;

import android.util.Pair;

import app.dialog.ConfirmationDialogListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity;
import kotlin.jvm.functions.Function1;
import preferences.PreferenceHelper;

/**
 * The "complete the process?" confirmation of ProcessFormActivity: both buttons store the
 * ask-again choice ("ask_complete_process_dialog", read by confirmCompleteProcess), then the
 * completion callback gets the answer, true to complete the process and false to keep editing.
 */
public final class ConfirmDialogListener implements ConfirmationDialogListener {

    public final ProcessFormActivity activity;
    public final Function1 callback;

    public ConfirmDialogListener(ProcessFormActivity activity, Function1 callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onPositiveClick(boolean askAgain) {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "confirmCompleteProcess"), "MY_BUSINESS_PROCESS",
                "Positive button is clicked: complete process");
        PreferenceHelper.getPreferences(activity).putBoolean("ask_complete_process_dialog", askAgain);
        callback.invoke(true);
    }

    @Override
    public void onNegativeClick(boolean askAgain) {
        PreferenceHelper.getPreferences(activity).putBoolean("ask_complete_process_dialog", askAgain);
        callback.invoke(false);
    }
}
