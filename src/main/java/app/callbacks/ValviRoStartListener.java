/*
 * Start-result callback for the ValviRo service, logged under the calibration-failed screen's tag.
 * Success is logged at debug level and failure at warning level with the error's message. Neither
 * outcome changes any state.
 */
package app.callbacks;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.ValviRoError;
import com.dormeren.smartms.lib.core.api.valviro.ValviRoStartCallback;

public final class ValviRoStartListener implements ValviRoStartCallback {
    @Override
    public final void onSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("CalibrationFailedActivity", "initEvent"),
                "SETTINGS|SETTINGS_USER", "ValviRo service started successfully");
    }

    @Override
    public final void onError(ValviRoError error) {
        // The callback is typed STWCallback<ValviRoError>, so the cast always holds.
        ValviRoError error2 = (ValviRoError) error;
        // The message is joined with string concatenation, so a null message prints as "null"
        // instead of failing.
        STWLoggerHelper.LOGGER.w(Pair.create("CalibrationFailedActivity", "initEvent"),
                "SETTINGS|SETTINGS_USER", "ValviRo service failed to start :  " + error2.getMessage());
    }
}
