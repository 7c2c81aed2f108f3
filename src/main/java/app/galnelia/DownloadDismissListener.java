/*
 * Logs a cancellation message when a dialog is dismissed; it is attached to the progress dialog
 * shown while a location attachment downloads. Only type 0 does anything.
 */
package app.galnelia;

import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class DownloadDismissListener implements DialogInterface.OnDismissListener {
    public final int type;

    public DownloadDismissListener(int i) {
        this.type = i;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Type 0 logs at info level; every other type returns without logging.
        switch (this.type) {
            case 0:
                STWLoggerHelper.LOGGER.i(Pair.create("MyGalneLiaUtil", "downloadLocationAttachment"), "GEOLOC",
                        "onDownloading : Progress dialog canceled");
                return;
            default:
                return;
        }
    }
}
