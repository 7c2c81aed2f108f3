/*
 * Dialog button listener whose only effect is logging that OK was pressed on the external-user
 * invitation dialog.
 */
package app.main;

import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class InviteDialogOkListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        STWLoggerHelper.LOGGER.i(Pair.create("MainManager", "showDialogInviteExternalUser"), "EXTERNAL_USER", "Ok button is pressed");
    }
}
