/*
 * Bridges a permission dialog's allow and deny callbacks to one optional function: allow calls it
 * with TRUE, deny with FALSE, and both log first.
 */
package app.voip5;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class PermissionDialogCallback implements app.util.PermissionDialogCallback {
    /**
     * May be null, in which case both callbacks only log.
     */
    public final kotlin.jvm.functions.Function1 onResult;

    public PermissionDialogCallback(kotlin.jvm.functions.Function1 function1) {
        this.onResult = function1;
    }

    @Override
    public final void onCallbackAllowPermissionDialog() {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "requestNeededPermission"), "VOIP", "onCallbackAllowPermissionDialog");
        kotlin.jvm.functions.Function1 function1 = this.onResult;
        // Checked on each call, so a null function is skipped.
        if (function1 != null) {
            function1.invoke(Boolean.TRUE);
        }
    }

    @Override
    public final void onCallbackDeniedPermissionDialog() {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "requestNeededPermission"), "VOIP", "onCallbackDeniedPermissionDialog");
        kotlin.jvm.functions.Function1 function1 = this.onResult;
        // Same null check as the allow path.
        if (function1 != null) {
            function1.invoke(Boolean.FALSE);
        }
    }
}
