/*
 * Back-press handler that only logs; while enabled it consumes the press, so the press does not
 * close the activity.
 */
package app.voip5;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class CallBackPressedCallback extends androidx.activity.OnBackPressedCallback {
    @Override
    public final void handleOnBackPressed() {
        STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "onCreate"), "VOIP", "call is not ready: ignore back pressed");
    }

    /**
     * z is the initial enabled state.
     */
    public CallBackPressedCallback(boolean z) {
        super(z);
    }
}
