/*
 * Handles the cancel button of the default page selection dialog by logging the press and
 * dismissing the dialog; the which argument is not used and no other state changes.
 */
package app.settings;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.DialogInterface;
import android.util.Pair;

public final class DefaultPageCancelClickListener implements DialogInterface.OnClickListener {

    private static final String TAG_CUSTOMIZE_APP = "CustomizeAppFragment";

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LOGGER.i(Pair.create(TAG_CUSTOMIZE_APP, "onClick"), "SETTINGS|SETTINGS_USER", "Default page selection dialog : Cancel Button is pressed : ");
        dialog.dismiss();
    }
}
