/*
 * Listens to the auto-cleaning confirmation dialog and saves the flag it reports under
 * "ask_process_auto_cleaning_dialog". Both buttons store the same value under the same key, and
 * only the positive one logs it.
 */
package app.mybusiness3;

import logging.LogHelper;
import android.content.Context;
import android.util.Pair;

import app.dialog.ConfirmationDialogListener;
import preferences.PreferenceHelper;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import text.StringFormatter;

public final class RetentionDialogState implements ConfirmationDialogListener {
    public final /* synthetic */ Context $context;

    public RetentionDialogState(Context context) {
        this.$context = context;
    }

    @Override
    public final void onNegativeClick(boolean z) {
        // The stored value is the flag passed in, not the button choice, so tapping negative with
        // the flag true stores true.
        PreferenceHelper.getPreferences(this.$context).putBoolean("ask_process_auto_cleaning_dialog", z);
    }

    @Override
    public final void onPositiveClick(boolean z) {
        LogHelper.logValue("Positive button is clicked on auto-cleaning dialog with ask again option = ", z, STWLoggerHelper.LOGGER, Pair.create("MyBusinessMainManager", "handleDialogue"), "MY_BUSINESS_PROCESS");
        PreferenceHelper.getPreferences(this.$context).putBoolean("ask_process_auto_cleaning_dialog", z);
    }
}
