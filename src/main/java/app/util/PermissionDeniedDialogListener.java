/*
 * Dialog click listener that calls the denied-permission callback on any click. Every dialogType
 * value (0, 1 or any other) makes the same single call, and a null callback turns the click into a
 * no-op.
 */
package app.util;

import android.content.DialogInterface;

public final class PermissionDeniedDialogListener implements DialogInterface.OnClickListener {
    public final PermissionDialogCallback callback;
    /**
     * Any int is accepted; it only selects which branch runs, and all branches act alike.
     */
    public final int dialogType;

    public PermissionDeniedDialogListener(PermissionDialogCallback callback, int dialogType) {
        this.dialogType = dialogType;
        this.callback = callback;
    }

    /**
     * The no-argument form has no callback, so clicks on its dialog do nothing.
     */
    public PermissionDeniedDialogListener() {
        this.dialogType = 0;
        this.callback = null;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index i is ignored; only dialogType is switched on.
        switch (this.dialogType) {
            case 0:
                PermissionDialogCallback deniedCallback = this.callback;
                if (deniedCallback != null) {
                    deniedCallback.onCallbackDeniedPermissionDialog();
                    return;
                }
                return;
            case 1:
                PermissionDialogCallback permissionCallback = this.callback;
                if (permissionCallback != null) {
                    permissionCallback.onCallbackDeniedPermissionDialog();
                    return;
                }
                return;
        }
        // Reached for any dialogType other than 0 or 1.
        PermissionDialogCallback permissionCallback = this.callback;
        if (permissionCallback != null) {
            permissionCallback.onCallbackDeniedPermissionDialog();
        }
    }
}
