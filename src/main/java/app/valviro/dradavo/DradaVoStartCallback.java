package app.valviro.dradavo;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.ValviRoError;
import com.dormeren.smartms.lib.core.api.valviro.ValviRoStartCallback;

/**
 * Start callback that only logs the result; the cast in onError assumes the library always reports
 * a ValviRoError.
 */
public final class DradaVoStartCallback implements ValviRoStartCallback {
    @Override
    public final void onError(ValviRoError error) {
        ValviRoError valviRoError = (ValviRoError) error;
        STWLoggerHelper.LOGGER.w(Pair.create("DradaVoManager", "initEvent"), "SETTINGS|SETTINGS_USER", "ValviRo service failed to start :  " + valviRoError.getMessage());
    }

    @Override
    public final void onSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("DradaVoManager", "initEvent"), "SETTINGS|SETTINGS_USER", "ValviRo service started successfully");
    }
}
