/*
 * Persists the anonymous call-out switch. Each toggle writes the new checked value to the
 * preference key that AdvancedTelephonyStateObserver reads when it refreshes the switch. It then
 * confirms the change so the switch keeps its new position.
 */
package app.settings;

import logging.LogHelper;
import android.util.Pair;

import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;
import com.dormeren.smartms.ui.view.ToggleStateListener;

import preferences.PreferenceHelper;

public final class AnonymousCallOutSwitchListener implements ToggleStateListener {
    public final AdvancedTelephonyFragment fragment;

    public AnonymousCallOutSwitchListener(AdvancedTelephonyFragment advancedTelephonyFragment) {
        this.fragment = advancedTelephonyFragment;
    }

    @Override
    public final void onToggleChangeState(boolean isChecked, SwitchResponseRevertListener switchResponseRevertListener) {
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.i(Pair.create("SettingAdvancedTelephonyFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " mAnonymousCallOutSwitch is pressed ");
        LogHelper.logValue("isChecked Value : ", isChecked, loggerDelegate, Pair.create("SettingAdvancedTelephonyFragment", "SETTING_ANONYMOUS_CALL_OUT"), "SETTINGS|SETTINGS_USER");
        PreferenceHelper.getInstance(this.fragment.getActivity()).putBoolean("setting_anonymous_call_out", isChecked);
        // Always confirms with true, so this listener never reverts the switch; every toggle is
        // accepted and stored.
        switchResponseRevertListener.onConfirmed(true);
    }
}
