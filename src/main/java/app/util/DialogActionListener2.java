/*
 * Dialog button listener whose behaviour is fixed by an action code given at construction; onClick
 * runs that action whatever button was pressed.
 */
package app.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import app.main.LogoutCallback;
import app.notification3.AccountExpiredNotification;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;

public final class DialogActionListener2 implements DialogInterface.OnClickListener {

    public static final int DO_NOTHING = 0;
    public static final int OPEN_WIFI_SETTINGS = 1;
    public static final int DISMISS = 2;
    public static final int DISMISS_CONTINUE = 3;
    public static final int NEW_SESSION = 4;
    public static final int CLEAR_TRIAL_NOTIFICATION = 5;
    public static final int LOGOUT = 6;
    public static final int NOT_INTERESTED = 7;

    /**
     * Expected to be one of the constants above; any other value is handled like DISMISS.
     */
    private final int action;

    public DialogActionListener2(int action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            // Opens Wi-Fi settings through the application's current activity with
            // FLAG_ACTIVITY_NEW_TASK; this case does not dismiss the dialog itself.
            case OPEN_WIFI_SETTINGS:
                Intent intentOpenWifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intentOpenWifiSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApplication.getInstance().getCurrentActivity().startActivity(intentOpenWifiSettings);
                break;
            case DISMISS_CONTINUE:
                dialog.dismiss();
                break;

            case NEW_SESSION:
                dialog.dismiss();
                break;

            // Clearing the account-expired notification and logging out do not call dismiss in
            // this listener.
            case CLEAR_TRIAL_NOTIFICATION:
                AccountExpiredNotification.clear();
                break;
            case LOGOUT:
                STWAccountManager.getInstance().logout(MainApplication.getContext(), false, new LogoutCallback());
                break;
            case NOT_INTERESTED:
                dialog.dismiss();
                break;
            case DO_NOTHING:
                break;
            // Unknown codes reach default and dismiss like DISMISS; DO_NOTHING is the only code
            // that takes no step.
            case DISMISS:
            default:
                dialog.dismiss();
        }
    }
}
