/*
 * Handles the confirming button of the automatic-disconnect dialog. It closes the shared dialog
 * and stops vibration through DisconnectUtil, starts the account disconnect for the current
 * activity, and then cancels the task still queued on the handler.
 */
package app.util;

import android.content.DialogInterface;
import android.os.Handler;
import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class AutoDisconnectClickListener implements DialogInterface.OnClickListener {

    public final Runnable disconnectTask;
    public final Handler handler;

    public AutoDisconnectClickListener(Handler handler, BackgroundTask disconnectTask) {
        this.handler = handler;
        this.disconnectTask = disconnectTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        STWLoggerHelper.LOGGER.i(Pair.create("AccountUtil", "showAutoDisconnectDialog"), "SETTINGS|SETTINGS_USER", "disconnect from application");
        DisconnectUtil.dismissDialogAndStopVibrator();
        DisconnectUtil.disconnectAutomatically(MainApplication.getInstance().getCurrentActivity());
        // Removes the pending post of disconnectTask so that it does not also run after this
        // choice.
        handler.removeCallbacks(disconnectTask);
    }
}
