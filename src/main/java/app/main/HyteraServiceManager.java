/*
 * Starts and stops component 128 of SmartMsMainService, but only on devices that pass the
 * DeviceCompatibility check. Start sends an intent with ACTION_START_COMPONENT and the component
 * number, and stop delegates to ServiceManager2.stopServices with the same number. Both operations
 * are static, and the lazily created instance holds no state.
 */
package app.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.service.SmartMsMainService;

import app.util.DeviceCompatibility;

/**
 * Manager to handle start and stop of Hytera service
 */
public class HyteraServiceManager {
    public static HyteraServiceManager instance;

    /**
     * Dispatch start hytera  Service action
     *
     * @param context context
     */
    public static void startHyteraService(Context context) {
        if (DeviceCompatibility.isHyteraPNC550()) {
            STWLoggerHelper.LOGGER.i(
                    Pair.create("HyteraServiceManager",
                            /* fct name */
                            "dispatchStartHyteraService"), "SETTINGS|SETTINGS_USER",
                    "start hytera service");
            Intent hytera = new Intent(context, SmartMsMainService.class);
            hytera.setAction(SmartMsMainService.ACTION_START_COMPONENT);
            // Must match the 128 passed to ServiceManager2.stopServices so that start and stop
            // address the same component.
            hytera.putExtra("extra_component", 128);
            // From API 26 a background start needs startForegroundService, and the service must
            // then call startForeground within a few seconds or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(hytera);
            } else {
                context.startService(hytera);
            }
        }
    }

    /**
     * Dispatch stop hytera Service action
     *
     */
    public static void stopHyteraService() {
        if (DeviceCompatibility.isHyteraPNC550()) {
            STWLoggerHelper.LOGGER.i(
                    Pair.create("HyteraServiceManager",
                            /* fct name */
                            "dispatchStopHyteraService"), "SETTINGS|SETTINGS_USER",
                    "stop hytera service");
            ServiceManager2.stopServices(128);
        }
    }

    /**
     * @return a singleton of HyteraServiceManager
     */
    public static synchronized HyteraServiceManager getInstance() {
        // Creation is synchronized, but the static start and stop methods do not need the
        // instance.
        if (instance == null) {
            instance = new HyteraServiceManager();
        }
        return instance;
    }
}
