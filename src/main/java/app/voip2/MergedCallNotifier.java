/*
 * Coroutine body that announces a merged incoming call. It logs, hands a SessionNotifyTask for the
 * call to TaskExecutor, and then dispatches IncomingMergedCallReceived through
 * CallManager.INSTANCE. It never suspends and finishes in one pass.
 */
package app.voip2;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.call.events.ReceivedCallEvent;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.logger.Logger;

import app.call5.SessionNotifyTask;
import app.timer.TaskExecutor;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class MergedCallNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final STWVCall call;

    public MergedCallNotifier(STWVCall call, Continuation continuation) {
        super(2, continuation);
        this.call = call;
    }

    /**
     * Each start gets a fresh instance carrying the same call, so no instance's state is reused
     * across runs.
     */
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new MergedCallNotifier(this.call, continuation);
    }

    /**
     * The scope argument is cast but otherwise unused; the body runs at once with Unit as its
     * input.
     */
    public final Object invoke(Object obj, Object obj2) {
        return ((MergedCallNotifier) create((CoroutineScope) obj,
                (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the value it was resumed with is a failure.
        ResultKt.throwOnFailure(obj);
        // The app.call5.CallManager obtained through getInstance is a different class from this
        // package's CallManager, which is used for the dispatch below.
        final app.call5.CallManager callManager = app.call5.CallManager.getInstance();
        callManager.getClass();
        Logger.d(Pair.create("CallManager", "notifyMergedCallReceived"), "VOIP",
                "notifyMergedCallReceived ");
        STWVCall mergedCall = this.call;
        TaskExecutor.execute(new SessionNotifyTask(callManager, mergedCall, 12));
        CallManager.INSTANCE.dispatchEvent(new ReceivedCallEvent.IncomingMergedCallReceived(mergedCall));
        return Unit.INSTANCE;
    }
}
