/*
 * Starts an outgoing call through OutgoingCallStarter and hands the actual start to an assignable
 * invoker function. launchCallInternal logs availableOnly, runs prepareCall, then calls invoker
 * with availableOnly and the continuation.
 */
package app.call.emergency;

import android.content.Context;
import android.util.Pair;

import app.call.outgoing.OutgoingCallStarter;
import app.call4.ConversationParams;
import app.call4.ContactSearchCallback;
import app.call4.ReceiveContinuation;
import app.format.StringFormatter;
import app.lazy.UnitValue;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import coroutineintrinsics.CoroutineSingletons;

import functions.Function2;

public final class BaseCallLauncher extends OutgoingCallStarter {
    public BaseCallLauncher(Context context, ConversationParams params, ContactSearchCallback callback, int callType) {
        super(context, params, callback, callType);
    }
    /**
     * Must be assigned before launchCallInternal runs, because it is called without a null check.
     * It receives availableOnly and the continuation and may suspend.
     */
    public Function2 invoker;

    @Override
    public final Object launchCallInternal(ReceiveContinuation continuation) {
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        Pair pair = Pair.create("BaseCallLauncher", "launchCall");
        StringFormatter.logBooleanValue(" trigger Call isAvailableOnlyRecipients = ", availableOnly, delegate, pair, "VOIP");
        // prepareCall finishes before invoker is called.
        prepareCall();
        Object result = invoker.invoke(availableOnly, continuation);
        // Suspension is passed through unchanged, and any other invoker result becomes
        // UnitValue.INSTANCE.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : UnitValue.INSTANCE;
    }
}
