/*
 * Callback for licence activation: it hands the SDK the activity it was built with and, on
 * completion, only logs whether the licence is active.
 */
package app.hardware;

import android.app.Activity;
import android.util.Pair;

import logging.LogHelper;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.hardware.api.devices.IKnoxLicenceUpdateCallback;

public final class KnoxLicenceCallback implements IKnoxLicenceUpdateCallback {
    public final Activity $currentActivity;


    public KnoxLicenceCallback(Activity currentActivity) {
        // Holds a strong reference to the activity for as long as this callback is kept.
        this.$currentActivity = currentActivity;
    }

    @Override
    public final Activity getCurrentActivity() {
        Activity currentActivity = this.$currentActivity;
        return currentActivity;
    }

    @Override
    public final void onCompletion(boolean isActive) {
        STWLoggerHelper.LoggerDelegate stwLoggerHelper = STWLoggerHelper.LOGGER;
        Pair pair = Pair.create("HardwareMainManager", "registerAndActivateKnoxLicence");
        // No other action follows the result; an inactive licence is only logged.
        LogHelper.logValue("activateKnoxLicense completion callback : isActive = ", isActive, stwLoggerHelper, pair, "HARDWARE");
    }
}
