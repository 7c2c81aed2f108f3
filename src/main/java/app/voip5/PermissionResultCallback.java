/*
 * Function0 that, when invoked, logs a permission outcome and passes it as TRUE or FALSE to an
 * optional Function1. Which outcome is reported is fixed by kind at construction, so one instance
 * reports the same result on every call.
 */
package app.voip5;

import android.util.Pair;

import kotlin.Unit;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PermissionResultCallback implements Function0 {
    public final Function1 callback;
    // 0 reports a granted permission, any other value a refused one
    public final int kind;

    public PermissionResultCallback(int kind, Function1 callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        // For example, kind 0 yields TRUE, while 1 or -1 falls to the default branch and yields
        // FALSE.
        switch (this.kind) {
            case 0:
                STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "requestNeededPermission"), "VOIP", "onPermissionGranted");
                Function1 onGranted = this.callback;
                // A null callback is allowed; in that case only the log line is written.
                if (onGranted != null) {
                    onGranted.invoke(Boolean.TRUE);
                }
                return Unit.INSTANCE;
            default:
                STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "requestNeededPermission"), "VOIP", "onPermissionNotGranted");
                Function1 onDenied = this.callback;
                if (onDenied != null) {
                    onDenied.invoke(Boolean.FALSE);
                }
                return Unit.INSTANCE;
        }
    }
}
