/*
 * Handles the cancelling of a dialog, for example by back press or an outside touch: it logs the
 * cancel and reports false to an optional callback.
 */
package app.util;

import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.jvm.functions.Function1;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {
    public final Function1 callback;

    public CancelDialogListener(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "handleStartVoipSession"), "VOIP", "cancel the dialog");
        Function1 callback = this.callback;
        // With no callback, cancelling only writes the log line.
        if (callback != null) {
            // A cancel is reported as a false answer, in the same way a refusal would be.
            callback.invoke(Boolean.FALSE);
        }
    }
}
