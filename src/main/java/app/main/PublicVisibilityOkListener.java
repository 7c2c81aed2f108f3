/*
 * Handles the OK button of the public-visibility dialog. Only when the task's publicVisible flag
 * is set does it ask STWContactManager to make the user visible, with the result reported through
 * task.callback. In both cases it then posts MainEvent 2037.
 */
package app.main;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.DialogInterface;
import android.util.Pair;

import logging.LogHelper;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import app.eventbus.MessageEventBusService;
import events.MainEvent;

public final class PublicVisibilityOkListener
        implements DialogInterface.OnClickListener {

    public final ShowVisibilityDialogTask task;

    public PublicVisibilityOkListener(ShowVisibilityDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        LOGGER.i(Pair.create("AccountServiceManager", "showChangePublicVisibilityDialog"), "SETTINGS|SETTINGS_USER", " change public visibility dialog : OK button is pressed ");
        // With publicVisible false, OK sends no visibility request.
        if (task.publicVisible) {
            STWContactManager.getInstance().setUserPublicVisibility(true, task.callback);
        }
        MessageEventBusService.getInstance().post(new MainEvent(2037, null));
    }
}
