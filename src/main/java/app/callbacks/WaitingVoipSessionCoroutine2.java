/*
 * Coroutine body for the waiting-VoIP screen. Once run in a scope, it starts five child
 * coroutines, one each for WaitingVoipCollector, VoipSessionCollector, CombinedNameObserver,
 * CallStateCollector and CallStatusCollector, all bound to the same activity. It follows the
 * SuspendLambda protocol: create makes a fresh instance holding the scope, invoke creates and runs
 * it, and invokeSuspend performs the launches and returns without suspending.
 */
package app.callbacks;

import kotlin.ResultKt;
import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class WaitingVoipSessionCoroutine2 extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the CoroutineScope handed to create. invokeSuspend reads it, so it must be set before
     * invokeSuspend runs.
     */
    public Object L$0;
    public final WaitingVoipSessionActivity activity;

    public WaitingVoipSessionCoroutine2(WaitingVoipSessionActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // A new instance for each start keeps each run's scope separate, while the activity
        // reference is shared.
        WaitingVoipSessionCoroutine2 coroutine2 = new WaitingVoipSessionCoroutine2(activity, continuation);
        coroutine2.L$0 = value;
        return coroutine2;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((WaitingVoipSessionCoroutine2) create((CoroutineScope) scope, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if a failure result was passed in, before any child is launched.
        ResultKt.throwOnFailure(value);
        CoroutineScope coroutineScope = (CoroutineScope) L$0;
        // Each launch inherits the scope's context and is scheduled at once, so the five children
        // run side by side. Because they are children of this scope, cancelling the scope cancels
        // all five.
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new WaitingVoipCollector(activity, null));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new VoipSessionCollector(activity, null));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CombinedNameObserver(activity, null));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CallStateCollector(activity, null));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CallStatusCollector(activity, null));
        // Returns Unit rather than the suspended marker, so this body completes at once while the
        // children keep running in the scope.
        return Unit.INSTANCE;
    }
}
