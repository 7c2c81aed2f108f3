/*
 * Sends the outcome of a man-down alert acknowledgement request to the local store and to the
 * ValviRo manager. On success, the message row's was_emergency_alert_acknowledged column is set to
 * 1. Then the thread currently held in DradaVoManager.activeThreadId is acknowledged. Errors and
 * failures are only logged. Every switch branch repeats the same steps, so the variant value never
 * changes the behaviour.
 */
package app.valviro.dradavo;

import android.content.ContentValues;
import android.util.Pair;

import core.SdkEnvironment;
import app.braderel.InternalValviRoManager;
import app.sip.request.BaseRequest;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

public final class DradaVoAcknowledgedRequestCallback extends DataProvider {
    public final BaseMessage message;
    /**
     * Selects the switch branch in each callback; because all branches match, any value acts like
     * 0.
     */
    public final int variant;

    public DradaVoAcknowledgedRequestCallback(final BaseMessage message, final int param) {
        super(24);
        this.variant = param;
        this.message = message;
    }

    @Override
    public final void onSuccess(final Object result) {
        String response;
        ContentValues values;
        switch (this.variant) {
            case 0:
                response = (String) result;
                Logger.d(Pair.create("DradaVoManager", "sendDradaVoAlertAcknowledgedRequest"), "LONE_WORKER|MAN_DOWN", "send DradaVoAlertAcknowledgedRequest succeeds!");
                values = new ContentValues();
                values.put("was_emergency_alert_acknowledged", Integer.valueOf(1));
                // The store is updated before the manager is told, so the flag is persisted even
                // if the acknowledgement call throws.
                MessageDataProvider.getInstance().updateMessage(SdkEnvironment.sdkState.context, this.message, values, false);
                // The thread id is read when the response arrives, not when the request was sent.
                // If handleStopAlert or a matching alert-off status cleared it in between, an
                // empty id is passed.
                InternalValviRoManager.getInstance().acknowledgeDradaVoAlert(DradaVoManager.activeThreadId);
                break;
            default:
                response = (String) result;
                Logger.d(Pair.create("DradaVoManager", "sendDradaVoAlertAcknowledgedRequest"), "LONE_WORKER|MAN_DOWN", "send DradaVoAlertAcknowledgedRequest succeeds!");
                values = new ContentValues();
                values.put("was_emergency_alert_acknowledged", Integer.valueOf(1));
                MessageDataProvider.getInstance().updateMessage(SdkEnvironment.sdkState.context, this.message, values, false);
                InternalValviRoManager.getInstance().acknowledgeDradaVoAlert(DradaVoManager.activeThreadId);
                break;
        }
    }

    @Override
    public final void onError(final BaseRequest request, final int code) {
        switch (this.variant) {
            case 0:
                // An error code leaves the stored message untouched, so its acknowledged flag
                // keeps its earlier value.
                Logger.e(Pair.create("DradaVoManager", "sendDradaVoAlertAcknowledgedRequest"), "LONE_WORKER|MAN_DOWN", ConfigurationLabelHelper.getLabel("send DradaVoAlertAcknowledgedRequest error : ", code));
                break;
            default:
                Logger.e(Pair.create("DradaVoManager", "sendDradaVoAlertAcknowledgedRequest"), "LONE_WORKER|MAN_DOWN", ConfigurationLabelHelper.getLabel("send DradaVoAlertAcknowledgedRequest error : ", code));
                break;
        }
    }

    @Override
    public final void onFailure(final String message) {
        switch (this.variant) {
            case 0:
                // Nothing is retried here; a failure only produces this log line.
                Logger.e(Pair.create("DradaVoManager", "sendDradaVoAlertAcknowledgedRequest"), "LONE_WORKER|MAN_DOWN", Intrinsics.stringPlus("send DradaVoAlertAcknowledgedRequest failed : ", message));
                break;
            default:
                Logger.e(Pair.create("DradaVoManager", "sendDradaVoAlertAcknowledgedRequest"), "LONE_WORKER|MAN_DOWN", Intrinsics.stringPlus("send DradaVoAlertAcknowledgedRequest failed : ", message));
                break;
        }
    }
}
