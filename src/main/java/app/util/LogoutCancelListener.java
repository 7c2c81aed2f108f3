/*
 * Cancel-button handler for the account logout dialog. It only logs, and writes an error entry
 * when the fragment is detached.
 */
package app.util;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.DialogInterface;

import app.settings.SettingAccountFragment;

public final class LogoutCancelListener implements DialogInterface.OnClickListener {

    public final SettingAccountFragment fragment;

    public LogoutCancelListener(SettingAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A null fragment is not treated as detached and falls to the ordinary cancel log. Only a
        // non-null fragment whose isAdded is false gives the error entry.
        if (fragment != null && !fragment.isAdded()) {
            LOGGER.e(create("LogoutUtil", "doLogout"), "SETTINGS|SETTINGS_USER",
                    "Account Logout Dialog : fragment not yet attached to the activity");
        } else {
            LOGGER.i(create("LogoutUtil", "doLogout"), "SETTINGS|SETTINGS_USER",
                    " Account Logout Dialog : Cancel button is pressed ");
        }
    }
}
