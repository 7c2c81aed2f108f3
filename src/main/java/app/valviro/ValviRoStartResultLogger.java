package app.valviro;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.ValviRoError;
import com.dormeren.smartms.lib.core.api.valviro.ValviRoStartCallback;

/**
 * Start callback that only logs the outcome under the handleValviRoFeaturesChanged tag.
 */
public final class ValviRoStartResultLogger implements ValviRoStartCallback {
    @Override // com.dormeren.smartms.lib.core.api.valviro.ValviRoStartCallback
    public final void onError(ValviRoError error) {
        // The error is cast to ValviRoError, so any other Error subtype here throws
        // ClassCastException.
        STWLoggerHelper.LOGGER.w(Pair.create("ValviRoManager", "handleValviRoFeaturesChanged"), "SETTINGS|SETTINGS_USER", "ValviRo service failed to start : " + ((ValviRoError) error).getMessage());
    }

    @Override // com.dormeren.smartms.lib.core.api.valviro.ValviRoStartCallback
    public final void onSuccess() {
        STWLoggerHelper.LOGGER.i(Pair.create("ValviRoManager", "handleValviRoFeaturesChanged"), "SETTINGS|SETTINGS_USER", "ValviRo service started successfully");
    }
}
