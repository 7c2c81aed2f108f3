/*
 * Clears BeaconAlertUtil.currentDialog when the Bluetooth alert is dismissed, letting a later call
 * show it again.
 */
package app.util;

import android.content.DialogInterface;

public final class ClearDialogOnDismiss implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        BeaconAlertUtil.currentDialog = null;
    }
}
