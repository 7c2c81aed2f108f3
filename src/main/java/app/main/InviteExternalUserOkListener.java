/*
 * Handles a dialog button click by logging an OK press and posting MainEvent 2105, with a null
 * payload, on the app event bus. The dialog and the button index are ignored, so any button given
 * this listener acts the same way.
 */
package app.main;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.DialogInterface;
import android.util.Pair;

import logging.LogHelper;
import app.eventbus.MessageEventBusService;
import events.MainEvent;

public final class InviteExternalUserOkListener
        implements DialogInterface.OnClickListener {

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        LOGGER.i(Pair.create("AccountServiceManager", "showDialogInviteExternalUser"), "APPLICATION", "Ok button is pressed");
        MessageEventBusService.getInstance().post(new MainEvent(2105, null));
    }
}
