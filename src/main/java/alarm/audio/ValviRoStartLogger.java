/*
 * Start callback passed by startValviRoIfEnabled that only logs the outcome: an info line on
 * success, and a warning with the error's message on failure.
 */
package alarm.audio;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.ValviRoError;
import com.dormeren.smartms.lib.core.api.valviro.ValviRoStartCallback;

public final class ValviRoStartLogger implements ValviRoStartCallback {

    @Override
    public final void onSuccess() {
        STWLoggerHelper.LOGGER.i(Pair.create("ValviRoHelper", "startValviRoIfSettingEnabled"),
                "SETTINGS|SETTINGS_USER", "ValviRo service started successfully");
    }

    @Override
    public final void onError(ValviRoError valviRoError) {
        STWLoggerHelper.LOGGER.w(Pair.create("ValviRoHelper", "startValviRoIfSettingEnabled"),
                "SETTINGS|SETTINGS_USER",
                "ValviRo service failed to start : " + valviRoError.getMessage()
        );
    }
}
