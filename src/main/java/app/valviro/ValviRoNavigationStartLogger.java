/*
 * Start callback that only logs the ValviRo service start result under the
 * onNavigationItemSelected tag: a warning with the error message on failure, an info line on
 * success.
 */
package app.valviro;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.ValviRoError;
import com.dormeren.smartms.lib.core.api.valviro.ValviRoStartCallback;

public final class ValviRoNavigationStartLogger implements ValviRoStartCallback {
    /**
     * error is already declared as ValviRoError, so the cast cannot fail; a null error throws
     * NullPointerException at getMessage.
     */
    @Override // com.dormeren.smartms.lib.core.api.valviro.ValviRoStartCallback
    public final void onError(ValviRoError error) {
        // Cast fails with ClassCastException for any Error that is not a ValviRoError.
        STWLoggerHelper.LOGGER.w(Pair.create("ValviRoManager", "onNavigationItemSelected"), "SETTINGS|SETTINGS_USER", "ValviRo service failed to start :  " + ((ValviRoError) error).getMessage());
    }

    @Override // com.dormeren.smartms.lib.core.api.valviro.ValviRoStartCallback
    public final void onSuccess() {
        STWLoggerHelper.LOGGER.i(Pair.create("ValviRoManager", "onNavigationItemSelected"), "SETTINGS|SETTINGS_USER", "ValviRo service started successfully");
    }
}
