/*
 * Clears BeaconAlertUtil.currentDialog when the Bluetooth alert is cancelled, letting a later call
 * show it again.
 */
package app.util;

import android.content.DialogInterface;

public final class ClearDialogOnCancel implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        BeaconAlertUtil.currentDialog = null;
    }
}
