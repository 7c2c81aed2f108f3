package alarm.audio;

import android.util.Pair;

import app.channel.ValviRoSettings2;
import callback.ResultCallback;
import com.horcrux.svg.g0_2;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.ValviRoError;
import com.dormeren.smartms.lib.core.api.valviro.ValviRoStartCallback;
import event.EventBus;
import form.widget.LambdaDispatcher;

/**
 * Start result handler that refreshes listeners through the event bus and reports a boolean to an
 * optional callback.
 */
public final class ValviRoStartHandler implements ValviRoStartCallback {

    public final ResultCallback callback;

    public ValviRoStartHandler(LambdaDispatcher dispatcher) {
        this.callback = dispatcher;
    }

    @Override
    public final void onSuccess() {
        g0_2.q(2081, null, EventBus.getDefault());
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "valviRoChanged"),
                "SETTINGS|SETTINGS_USER", "ValviRo service started successfully");
        // The dispatcher may be null, so the callback is optional.
        if (callback != null) {
            callback.invoke(true);
        }
    }

    @Override
    public final void onError(com.dormeren.smartms.lib.core.api.Error error) {
        // Assumes the SDK always passes a ValviRoError here; any other Error subtype throws
        // ClassCastException.
        ValviRoError valviRoError = (ValviRoError) error;
        ValviRoHelper.dismissDradaVoDialog();
        STWLoggerHelper.LOGGER.w(Pair.create("ValviRoHelper", "valviRoChanged"),
                "SETTINGS|SETTINGS_USER",
                "ValviRo service failed to start :  " + valviRoError.getMessage());
        // A failed start turns the setting off so the stored state matches the service.
        ValviRoSettings2.setEnabled(false);
        if (callback != null) {
            callback.invoke(false);
        }
    }
}
