/*
 * Keyguard dismiss callback whose only job is to log each of the three outcomes under one tag.
 */
package app.util;

import android.app.KeyguardManager;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class KeyguardDismissLogger extends KeyguardManager.KeyguardDismissCallback {
    /**
     * Holds no state, so one instance can be reused for any dismiss request.
     */
    public KeyguardDismissLogger() {
    }

    public void onDismissCancelled() {
        STWLoggerHelper.LOGGER.i(Pair.create("CommonUtil", "KeyguardDismissCallback"), "APPLICATION", "onDismissCancelled");
    }

    public void onDismissError() {
        // An error is logged at warn level; a cancel or a success is logged at info.
        STWLoggerHelper.LOGGER.w(Pair.create("CommonUtil", "KeyguardDismissCallback"), "APPLICATION", "onDismissError");
    }

    public void onDismissSucceeded() {
        STWLoggerHelper.LOGGER.i(Pair.create("CommonUtil", "KeyguardDismissCallback"), "APPLICATION", "onDismissSucceeded");
    }
}
