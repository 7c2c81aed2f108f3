/*
 * Handles any button of the automatic disconnect dialog the same way, since the button index is
 * ignored. It logs the choice and disconnects through the activity the application currently
 * tracks, not the owning screen. It then cancels the owning screen's pending timeout and closes
 * that screen.
 */
package app.callbacks;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.DialogInterface;
import android.util.Pair;

import app.util.DisconnectUtil;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.ui.activity.AutomaticDisconnectActivity;

/**
 * Disconnects from the application when the automatic disconnect dialog is confirmed.
 */
public final class AutoDisconnectDialogListener implements DialogInterface.OnClickListener {

    public final AutomaticDisconnectActivity activity;

    public AutoDisconnectDialogListener(AutomaticDisconnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        LOGGER.i(Pair.create(AutomaticDisconnectActivity.class.getSimpleName(), "showAutoDisconnectDialog"), "APPLICATION", "disconnect from application");
        DisconnectUtil.disconnectAutomatically(MainApplication.getInstance().getCurrentActivity());
        AutomaticDisconnectActivity activity = this.activity;
        // The timeout runnable is removed before finishing so it cannot run after the user has
        // already answered the dialog.
        activity.handler.removeCallbacks(activity.timeoutRunnable);
        activity.finish();
    }
}
