/*
 * Click handler for login screen dialog buttons. The type fixed at construction picks the action:
 * 0 starts OpenID Connect, 1 opens the system settings, 2 opens a vendor battery screen, 3 resets
 * application data, 4 confirms the account after the bad device id prompt, and any other value
 * resets data with a CallbackDispatcher. The button index passed to onClick is ignored, so one
 * instance acts the same on whichever button it is attached to.
 */
package app.callbacks;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;
import android.widget.Toast;

import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final BaseLoginActivity activity;

    public LoginDialogClickListener(BaseLoginActivity baseLoginActivity, int type) {
        this.type = type;
        this.activity = baseLoginActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BaseLoginActivity baseLoginActivity = this.activity;
        switch (type) {
            case 0:
                baseLoginActivity.startOpenIdConnect();
                return;
            case 1:
                baseLoginActivity.startActivity(new Intent("android.settings.SETTINGS"));
                return;
            case 2: {
                Intent intent = new Intent();
                // This explicit component lives in another app's package. On devices without it,
                // startActivity throws ActivityNotFoundException, which is caught below to show a
                // long toast instead.
                intent.setComponent(new ComponentName("com.samsung.android.sm",
                        "com.samsung.android.sm.ui.battery.BatteryActivity"));
                try {
                    baseLoginActivity.startActivity(intent);
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(baseLoginActivity.getApplicationContext(), baseLoginActivity.getString(2132018784), 1).show();
                }
                return;
            }
            case 3:
                STWLoggerHelper.LOGGER.i(Pair.create("BaseLoginActivity", "confirmAccountReset"), "AUTHENTICATION",
                        " Confirm Reset Data button is pressed");
                // The reset callback gets false here, while the forced wipe in LoginStateObserver
                // passes true.
                STWAccountManager.getInstance().resetApplicationData(new ResetDataCallback(baseLoginActivity, false));
                return;
            case 4:
                STWLoggerHelper.LOGGER.i(Pair.create("BaseLoginActivity", "showConfirmBadDeviceId"),
                        "AUTHENTICATION", "New account by ConfirmBadDeviceId");
                // Login mode 4 confirms through the OpenID path; every other mode confirms through
                // STWAccountManager with registrationCallback.
                if (baseLoginActivity.loginMode == 4) {
                    baseLoginActivity.confirmOpenIdAccount();
                } else {
                    STWAccountManager.getInstance().confirmLogin(baseLoginActivity, baseLoginActivity.registrationCallback);
                }
                return;
            default:
                STWAccountManager.getInstance().resetApplicationData(new CallbackDispatcher(baseLoginActivity, 0));
                return;
        }
    }
}
