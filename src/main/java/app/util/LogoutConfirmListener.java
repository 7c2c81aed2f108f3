/*
 * OK-button handler for the account logout dialog. It starts the logout through STWAccountManager
 * and passes a LogoutCallbackImpl, which drives the progress dialog and the session reset.
 */
package app.util;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.settings.SettingAccountFragment;

import com.dormeren.smartms.lib.core.api.account.STWAccountManager;

public final class LogoutConfirmListener implements DialogInterface.OnClickListener {

    public final SettingAccountFragment fragment;
    public final Activity activity;

    public LogoutConfirmListener(SettingAccountFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // A non-null fragment that is not attached stops the logout with an error log. A null
        // fragment passes this check, and the logout goes ahead.
        if (fragment != null && !fragment.isAdded()) {
            LOGGER.e(create("LogoutUtil", "doLogout"), "SETTINGS|SETTINGS_USER",
                    "Account Logout Dialog : fragment not yet attached to the activity");
        } else {
            LOGGER.i(create("LogoutUtil", "doLogout"), "SETTINGS|SETTINGS_USER",
                    " Account Logout Dialog : OK button is pressed ");
            // The cast back to FragmentActivity holds because the constructor only accepts a
            // FragmentActivity.
            STWAccountManager.getInstance().logout(activity, true,
                    new LogoutCallbackImpl((FragmentActivity) activity));
        }
    }
}
