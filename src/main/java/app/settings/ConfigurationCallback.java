/*
 * Receives the outcome of applying a scanned configuration for MobileConfigurationFragment. Both
 * outcomes refresh the fragment's buttons and show a long toast. Success also reloads theme
 * colours and recreates the host activity.
 */
package app.settings;

import android.app.Activity;
import android.util.Pair;
import android.widget.Toast;

import app.callforwarding.ThemeColors;

import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.environment.configuration.CompletionCallback;
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfigurationError;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.HashMap;

public final class ConfigurationCallback implements CompletionCallback {

    public final MobileConfigurationFragment fragment;

    public ConfigurationCallback(MobileConfigurationFragment mobileConfigurationFragment) {
        this.fragment = mobileConfigurationFragment;
    }

    @Override // com.dormeren.smartms.lib.core.api.environment.configuration.CompletionCallback
    public final void onError(STWConfigurationError error) {
        STWConfigurationError sTWConfigurationError = (STWConfigurationError) error;
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        Pair create = Pair.create("MobileConfigurationFragment", "mConfigurationCallback");
        loggerDelegate.d(create, "SETTINGS", "on error = " + sTWConfigurationError);
        MobileConfigurationFragment mobileConfigurationFragment = this.fragment;
        // The buttons are refreshed so they match whatever configuration state remains after the
        // failure.
        mobileConfigurationFragment.updateButtons();
        Toast.makeText(mobileConfigurationFragment.getContext(), 2132018617, 1).show();
    }

    @Override // com.dormeren.smartms.lib.core.api.environment.configuration.CompletionCallback
    public final void onSuccess() {
        MobileConfigurationFragment mobileConfigurationFragment = this.fragment;
        STWLoggerHelper.LOGGER.i(Pair.create("MobileConfigurationFragment", "mConfigurationCallback"), "SETTINGS", "onSuccess");
        Activity activity = mobileConfigurationFragment.getActivity();
        // With no activity, for example after the fragment is detached, success stops here: no
        // theme reload, no recreate, no button refresh and no toast.
        if (activity == null) {
            return;
        }
        HashMap themeColors = ThemeColors.THEME_COLORS;
        // Theme colours are resolved before recreate is requested.
        ThemeColors.resolveThemeColor(mobileConfigurationFragment.getContext());
        activity.recreate();
        // These still act on the current fragment instance after recreate is requested.
        mobileConfigurationFragment.updateButtons();
        Toast.makeText(mobileConfigurationFragment.getContext(), 2132018616, 1).show();
    }
}
