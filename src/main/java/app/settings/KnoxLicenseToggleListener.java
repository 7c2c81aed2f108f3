/*
 * Handles the accessories switch that turns the device licence on or off. It reads the stored
 * activated flag and logs it. It then calls the licence manager singleton to deactivate when the
 * flag is true, or to activate when it is false, passing a new ExternalHttpConnection built around
 * this listener. The boolean result of that call goes to the switch callback through onConfirmed.
 */
package app.settings;

import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.hardware.api.devices.STWKnoxLicenceManager;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;
import com.dormeren.smartms.ui.view.ToggleStateListener;
import app.download.ExternalHttpConnection;
import preferences.PreferenceHelper;

public final class KnoxLicenseToggleListener implements ToggleStateListener {
    public final SettingAccessoriesFragment fragment;

    public KnoxLicenseToggleListener(SettingAccessoriesFragment settingAccessoriesFragment) {
        this.fragment = settingAccessoriesFragment;
    }

    @Override // com.dormeren.smartms.ui.view.ToggleStateListener
    public final void onToggleChangeState(boolean z, SwitchResponseRevertListener switchResponseRevertListener) {
        // A missing key defaults to false, so a device with no stored flag takes the activate
        // path.
        boolean z2 = PreferenceHelper.getInstance(MainApplication.getContext()).getBoolean("isKnoxLicenceActivated", false);
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.i(Pair.create("SettingAccessoriesFragment", "onChecked"), "APPLICATION", "click on xCover switch button : current value for isKnoxLicenceActivated = " + z2);
        SettingAccessoriesFragment settingAccessoriesFragment = this.fragment;
        // The switch toggles the licence against its stored state, not the requested value
        if (z2) {
            // The result is returned directly, so onConfirmed runs with it before this method
            // returns.
            boolean deactivateKnoxLicense = STWKnoxLicenceManager.getInstance().deactivateKnoxLicense(settingAccessoriesFragment.getContext(), new ExternalHttpConnection(this));
            loggerDelegate.i(Pair.create("SettingAccessoriesFragment", "onChecked"), "HARDWARE", "deactivateKnoxLicence with result = " + deactivateKnoxLicense);
            switchResponseRevertListener.onConfirmed(deactivateKnoxLicense);
            // This return stops the activate path from also running after a deactivation.
            return;
        }
        boolean activateKnoxLicense = STWKnoxLicenceManager.getInstance().activateKnoxLicense(settingAccessoriesFragment.getContext(), new ExternalHttpConnection(this));
        loggerDelegate.i(Pair.create("SettingAccessoriesFragment", "onChecked"), "HARDWARE", "activateKnoxLicence with result = " + activateKnoxLicense);
        switchResponseRevertListener.onConfirmed(activateKnoxLicense);
    }
}
