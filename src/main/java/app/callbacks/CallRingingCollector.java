/*
 * Collects Boolean values from a coroutine flow and closes the waiting VoIP session activity
 * whenever a value is true. Each value is logged first, and emit returns Unit because nothing in
 * it suspends.
 */
package app.callbacks;

import logging.LogHelper;
import android.util.Pair;

import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity;
import kotlin.coroutines.Continuation;

public final class CallRingingCollector implements FlowCollector {
    public final WaitingVoipSessionActivity activity;

    public CallRingingCollector(WaitingVoipSessionActivity activity) {
        this.activity = activity;
    }


    public final Object emit(Object obj, Continuation continuation) {
        // Emitted values must be Booleans; any other type throws ClassCastException here.
        boolean callRinging = ((Boolean) obj).booleanValue();
        LogHelper.logValue("call is not ringing any more, ", callRinging, STWLoggerHelper.LOGGER, Pair.create("WaitingVoipSessionActivity", "finishActivity"), "VOIP");
        if (callRinging) {
            activity.finish();
        }
        return Unit.INSTANCE;
    }
}
