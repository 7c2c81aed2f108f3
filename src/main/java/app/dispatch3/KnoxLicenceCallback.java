/*
 * Callback for a Knox licence update; it supplies the activity captured at construction and, on
 * completion, only logs whether the licence is active.
 */
package app.dispatch3;

import logging.LogHelper;
import android.app.Activity;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.hardware.api.devices.IKnoxLicenceUpdateCallback;
import text.StringFormatter;

public final class KnoxLicenceCallback implements IKnoxLicenceUpdateCallback {
    public final Activity $activity;

    public KnoxLicenceCallback(Activity activity) {
        this.$activity = activity;
    }

    @Override // com.dormeren.smartms.lib.hardware.api.devices.IKnoxLicenceUpdateCallback
    public Activity getCurrentActivity() {
        // Returns the same activity for the lifetime of this callback, since the reference is held
        // from construction.
        return this.$activity;
    }

    @Override // com.dormeren.smartms.lib.hardware.api.devices.IKnoxLicenceUpdateCallback
    public void onCompletion(boolean z) {
        // Logs the isActive flag under the APPLICATION tag; no other action is taken for either
        // outcome.
        LogHelper.logValue("activateKnoxLicense completion callback : isActive = ", z, STWLoggerHelper.LOGGER, Pair.create("MainScreenViewModel", "onCompletion"), "APPLICATION");
    }
}
