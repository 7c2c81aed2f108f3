package app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * OnClickListener implementation to open Overlay Permission in Settings.<br>
 * If requestCode is equal or less 0, intent will be performed with the method startActivity. <br>
 * Otherwise, intent will be performed with the method startActivityForResult with the given requestCode.
 */

public final class OverlayPermissionClickListener implements DialogInterface.OnClickListener {
    /**
     * Opens the system overlay-permission screen for this app's own package.
     */
    public final Activity activity;
    public final int requestCode;


    public OverlayPermissionClickListener(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));

        dialog.dismiss();
        // Only a positive requestCode goes through startActivityForResult, so 0 or a negative
        // value means the caller receives no result.
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
