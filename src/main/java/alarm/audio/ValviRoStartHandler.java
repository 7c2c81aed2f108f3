/*
 * Start callback that forwards the outcome to an optional Function1. On success it posts event
 * 2081 and passes true. On error it dismisses the DradaVo dialog, disables the lone worker setting
 * and passes false.
 */
package alarm.audio;

import android.util.Pair;

import app.channel.ValviRoSettings2;
import kotlin.jvm.functions.Function1;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.ValviRoError;
import com.dormeren.smartms.lib.core.api.valviro.ValviRoStartCallback;
import app.eventbus.MessageEventBusService;
import events.MainEvent;

public final class ValviRoStartHandler implements ValviRoStartCallback {

    public final Function1 callback;

    public ValviRoStartHandler(Function1 dispatcher) {
        this.callback = dispatcher;
    }

    @Override
    public final void onSuccess() {
        MessageEventBusService.getDefault().post(new MainEvent(2081, null));
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "valviRoChanged"),
                "SETTINGS|SETTINGS_USER", "ValviRo service started successfully");
        // The dispatcher may be null, for callers that only need the event and log.
        if (callback != null) {
            callback.invoke(true);
        }
    }

    @Override
    public final void onError(ValviRoError error) {
        // The callback is typed STWCallback<ValviRoError>, so the cast always holds.
        ValviRoError valviRoError = (ValviRoError) error;
        ValviRoHelper.dismissDradaVoDialog();
        STWLoggerHelper.LOGGER.w(Pair.create("ValviRoHelper", "valviRoChanged"),
                "SETTINGS|SETTINGS_USER",
                "ValviRo service failed to start :  " + valviRoError.getMessage());
        // Turning the setting off means startValviRoIfEnabled will not try to start the service
        // again until the user re-enables it.
        ValviRoSettings2.setEnabled(false);
        if (callback != null) {
            callback.invoke(false);
        }
    }
}
