/*
 * Coroutine body that reacts to a boolean flow value telling the received-request screen whether
 * to close. For each emitted value, invoke builds a fresh instance through create that holds the
 * unboxed flag, then runs invokeSuspend at once. That step logs the flag and finishes the activity
 * only when the flag is true.
 */
package app.call.renvavel;

import android.util.Pair;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import com.horcrux.svg.LogHelper;
import com.dormeren.smartms.call.features.channel.renvaVelRequest.ui.activity.ReceivedRenvaVelRequestActivity;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class CloseScreenCollector extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean needCloseScreen;
    public final ReceivedRenvaVelRequestActivity activity;

    public CloseScreenCollector(ReceivedRenvaVelRequestActivity receivedRenvaVelRequestActivity, Continuation continuation) {
        // Arity 2 matches the (value, continuation) pair taken by invoke.
        super(2, continuation);
        this.activity = receivedRenvaVelRequestActivity;
    }

    @Override
    public final Continuation create(Object bool, Continuation continuation) {
        CloseScreenCollector closeScreenCollector = new CloseScreenCollector(activity, continuation);
        // A null value fails here on unboxing and a non-Boolean value fails on the cast, so the
        // body never runs for them.
        closeScreenCollector.needCloseScreen = ((Boolean) bool).booleanValue();
        return closeScreenCollector;
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        
        return ((CloseScreenCollector) create((boolean) value, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows when the passed result is a failure; invoke passes Unit, which goes through.
        ResultKt.throwOnFailure(result);
        boolean needCloseScreen = this.needCloseScreen;
        LogHelper.logDebug(" needCloseScreen = ", needCloseScreen, STWLoggerHelper.LOGGER,
                Pair.create("SelectForRenvaVelRequestActivity", "initData"), "CALL");
        // False leaves the screen open, and only the log line has any effect.
        if (needCloseScreen) {
            activity.finish();
        }
        return Unit.INSTANCE;
    }
}
