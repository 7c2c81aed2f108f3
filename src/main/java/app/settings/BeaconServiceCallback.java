/*
 * Reports the outcome of enabling the beacon service back to SettingOptionsFragment. onError only
 * logs the BeaconError, while onSuccess reads the beacon state from STWBeaconManager and puts it
 * on mDisplayNameSwitch. The callback keeps the fragment reference for as long as the request
 * runs, so onSuccess checks isAdded before it touches any view or context.
 */
package app.settings;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.geolocation.BeaconError;
import com.dormeren.smartms.lib.core.api.geolocation.STWBeaconManager;
import com.dormeren.smartms.lib.core.api.geolocation.STWBeaconServiceCallback;

/**
 *
 * This listener is used to refresh the UI, after the enablement of the Beacon Service. 
 **/
public final class BeaconServiceCallback implements STWBeaconServiceCallback {

    public final SettingOptionsFragment fragment;

    public BeaconServiceCallback(SettingOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onError(com.dormeren.smartms.lib.core.api.Error error) {
        LOGGER.d(Pair.create("SettingOptionsFragment", "onActivityResult"), "SETTINGS|SETTINGS_USER", "enableBeaconService fail with error = " + ((BeaconError) error));
    }

    @Override
    public final void onSuccess() {
        SettingOptionsFragment fragment = this.fragment;
        // The request can finish after the fragment has been detached, when getContext returns
        // null, so that case only logs and leaves the views alone.
        if (fragment.isAdded()) {
            LOGGER.d(Pair.create("SettingOptionsFragment", "onActivityResult"), "SETTINGS|SETTINGS_USER", "enableBeaconService success");
            boolean isDisplayActivated = STWBeaconManager.getInstance().isBeaconActivated(fragment.getContext());
            fragment.mDisplayNameSwitch.setChecked((isDisplayActivated));
        } else {
            LOGGER.i(Pair.create("SettingOptionsFragment", "enableBeaconService Error"), "SETTINGS|SETTINGS_USER", "On enable beacon service error: Fragment is not attached, no need to refresh UI");
        }
    }
}
