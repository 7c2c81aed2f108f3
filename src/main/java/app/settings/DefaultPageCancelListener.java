/*
 * Handles Cancel in the default page selection dialog by logging the press and dismissing the
 * dialog, leaving the stored preference and the page button unchanged.
 */
package app.settings;

import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class DefaultPageCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        STWLoggerHelper.LOGGER.i(Pair.create("CustomizeAppFragment", "onClick"), "SETTINGS|SETTINGS_USER",
                "Default page selection dialog : Cancel Button is pressed : ");
        dialog.dismiss();
    }
}
