/*
 * Reacts to each new advanced telephony UI state by showing or hiding two sections of the
 * AdvancedTelephonyFragment. When the screen has nothing left to offer, it leaves through the
 * activity's back dispatcher. The anonymous call-out section appears only when call-out is
 * allowed, and its switch is set from the stored preference. The call-forward section appears only
 * when both free calls and call forwarding are allowed. Each update hides both sections first, so
 * what is visible depends only on the latest state.
 */
package app.settings;

import android.view.View;
import logging.LogHelper;
import android.util.Pair;

import androidx.lifecycle.Observer;

import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import app.ixnotro.AdvancedTelephonyUiState;
import app.util.debug.ValueMappers;
import preferences.PreferenceHelper;

public final class AdvancedTelephonyStateObserver implements Observer {
    public final AdvancedTelephonyFragment view;

    public AdvancedTelephonyStateObserver(AdvancedTelephonyFragment advancedTelephonyFragment) {
        this.view = advancedTelephonyFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // The cast requires the observed value to be an AdvancedTelephonyUiState; anything else
        // throws ClassCastException, and null fails at the first field read.
        AdvancedTelephonyUiState advancedTelephonyUiState = (AdvancedTelephonyUiState) obj;
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.i(Pair.create("SettingAdvancedTelephonyFragment", "initObservers"), "SETTINGS|SETTINGS_USER", "settingsAdvancedTelephonyUIState: " + advancedTelephonyUiState);
        // 8 is View.GONE: the call-out container is hidden up front so it stays hidden unless
        // call-out is allowed below.
        this.view.container.setVisibility(8);
        boolean callOutAllowed = advancedTelephonyUiState.isCallOutAllowed;
        LogHelper.logValue("allowCallOut = ", callOutAllowed, loggerDelegate, Pair.create("SettingAdvancedTelephonyFragment", "refreshAnonymousCallOutOptionsFragmentView"), "SETTINGS|SETTINGS_USER");
        boolean callForwardAllowed = advancedTelephonyUiState.isCallForwardAllowed;
        boolean freeCallAllowed = advancedTelephonyUiState.isFreeCallAllowed;
        if (callOutAllowed) {
            // Reads the saved anonymous call-out choice, defaulting to off when nothing was
            // stored; AnonymousCallOutSwitchListener writes the same key.
            boolean anonymousCallOut = PreferenceHelper.getInstance(this.view.getActivity()).getBoolean("setting_anonymous_call_out", false);
            AdvancedTelephonyFragment advancedTelephonyFragment = this.view;
            advancedTelephonyFragment.container.setVisibility(0);
            advancedTelephonyFragment.callForwardSwitch.setChecked(anonymousCallOut);
            LogHelper.logValue("mIsCurrentAnonymousCallOut = ", anonymousCallOut, loggerDelegate, Pair.create("SettingAdvancedTelephonyFragment", "handleAllowVoipFeaturesChanged"), "SETTINGS|SETTINGS_USER");
        } else {
            loggerDelegate.d(Pair.create("SettingAdvancedTelephonyFragment", "refreshAnonymousCallOutOptionsFragmentView"), "SETTINGS|SETTINGS_USER", " isLiveCallAllowed = " + freeCallAllowed + " isCallForwardAllowed = " + callForwardAllowed);
            // With call-out off, the screen is left when free calls or call forwarding is also
            // off, because then neither section can be shown; the null check skips this once the
            // fragment has no activity.
            if ((!freeCallAllowed || !callForwardAllowed) && this.view.getActivity() != null) {
                this.view.getActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        }
        loggerDelegate.d(Pair.create("SettingAdvancedTelephonyFragment", "refreshCallForwardOptionsFragmentView"), "SETTINGS|SETTINGS_USER", "");
        loggerDelegate.d(Pair.create("SettingAdvancedTelephonyFragment", "refreshCallForwardOptionsFragmentView"), "SETTINGS|SETTINGS_USER", " isLiveCallAllowed = " + freeCallAllowed + " isCallForwardAllowed = " + callForwardAllowed);
        // Hidden first so that a state disallowing forwarding removes a section an earlier state
        // had shown.
        this.view.callForwardLayout.setVisibility(View.GONE);
        if (freeCallAllowed && callForwardAllowed) {
            this.view.callForwardLayout.setVisibility(View.VISIBLE);
            return;
        }
        ValueMappers.logDebug(new StringBuilder("allowCallOut = "), advancedTelephonyUiState.isCallOutAllowed, loggerDelegate, Pair.create("SettingAdvancedTelephonyFragment", "refreshCallForwardOptionsFragmentView"), "SETTINGS|SETTINGS_USER");
        // Reached only when the call-forward section stays hidden; if call-out is also off, the
        // screen is left.
        if (!advancedTelephonyUiState.isCallOutAllowed && this.view.getActivity() != null) {
            this.view.getActivity().getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
