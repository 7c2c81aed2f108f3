package app.processform;

import android.util.Pair;

import app.dialog.ConfirmationDialogListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity;
import kotlin.jvm.functions.Function0;
import preferences.PreferenceHelper;

/**
 * Confirmation for taking the lead of an unowned process. Both buttons store the ask-again choice
 * under "ask_owner_dialog"; only the positive button runs the callback (the take-the-lead request).
 */
public final class ProcessFormTakeLeadDialogListener implements ConfirmationDialogListener {

    public final ProcessFormActivity activity;
    public final Function0 callback;

    public ProcessFormTakeLeadDialogListener(ProcessFormActivity activity, Function0 callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onPositiveClick(boolean askAgain) {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "onClickTakeTheLead"), "MY_BUSINESS_PROCESS",
                "Positive button is clicked on take the lead dialog with ask again option = " + askAgain);
        PreferenceHelper.getPreferences(activity).putBoolean("ask_owner_dialog", askAgain);
        callback.invoke();
    }

    @Override
    public void onNegativeClick(boolean askAgain) {
        PreferenceHelper.getPreferences(activity).putBoolean("ask_owner_dialog", askAgain);
    }
}
