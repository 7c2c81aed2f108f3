/*
 * Handles a dialog button click in one of two ways, chosen by an int given at construction: it
 * opens the system Wi-Fi settings, or it asks the account manager to accept a new device.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dormeren.smartms.lib.core.api.account.STWAccountManager;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final int action;

    public DialogClickListener(Context context, int action) {
        this.action = action;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Action 0 opens Wi-Fi settings; any other value, not only 1, accepts the new device.
        // Which button was pressed (i) is ignored.
        switch (this.action) {
            case 0:
                Intent wifiIntent = new Intent("android.settings.WIFI_SETTINGS");
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK (0x10000000). Without it,
                // startActivity throws when context is not an Activity.
                wifiIntent.setFlags(268435456);
                this.context.startActivity(wifiIntent);
                break;
            default:
                STWAccountManager.getInstance().acceptNewDevice(this.context);
                break;
        }
    }
}
