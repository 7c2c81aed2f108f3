/*
 * Handles the two buttons of the warning shown when leaving the call-forwarding screen. Both
 * buttons store the dialog's checkbox value under call_forward_save_settings_dont_show_again. Only
 * the positive button then lets the back navigation go through.
 */
package app.settings;

import logging.LogHelper;
import text.StringFormatter;
import android.util.Pair;

import androidx.activity.OnBackPressedDispatcher;

import app.dialog.ConfirmationDialogListener;
import preferences.PreferenceHelper;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class CallForwardWarningListener implements ConfirmationDialogListener {

    public final CallForwardFragment fragment;

    public CallForwardWarningListener(CallForwardFragment callForwardSettingFragment) {
        this.fragment = callForwardSettingFragment;
    }

    @Override // app.dialog.ConfirmationDialogListener
    public final void onNegativeClick(boolean z) {
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        // The log shows the inverse of z, so z true means the warning should not be asked again.
        LogHelper.logValue("Negative button is clicked, ask again : ", !z, loggerDelegate, Pair.create("SettingCallForwardFragmentKt", "exiCallForwardingScreenWarningDialogue"), "VOIP");
        CallForwardFragment callForwardSettingFragment = this.fragment;
        // requireContext throws IllegalStateException if the fragment is no longer attached.
        PreferenceHelper.getPreferenceStrategy(callForwardSettingFragment.requireContext()).putBoolean("call_forward_save_settings_dont_show_again", z);
    }

    @Override // app.dialog.ConfirmationDialogListener
    public final void onPositiveClick(boolean z) {
        LogHelper.logValue("Positive button is clicked, ask again : ", !z, STWLoggerHelper.LOGGER, Pair.create("SettingCallForwardFragmentKt", "exiCallForwardingScreenWarningDialogue"), "VOIP");
        CallForwardFragment callForwardSettingFragment = this.fragment;
        PreferenceHelper.getPreferenceStrategy(callForwardSettingFragment.requireContext()).putBoolean("call_forward_save_settings_dont_show_again", z);
        // The fragment's back-press callback is disabled before dispatching, because
        // OnBackPressedDispatcher hands the press to an enabled callback instead of the default
        // back handling.
        callForwardSettingFragment.updateOnBackPressCallbackEnable(false);
        OnBackPressedDispatcher onBackPressedDispatcher = callForwardSettingFragment.requireActivity().getOnBackPressedDispatcher();
        onBackPressedDispatcher.onBackPressed();
    }
}
