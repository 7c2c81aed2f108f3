/*
 * Kotlin suspend lambda written out as a class. create makes a fresh instance for the same
 * activity and stores the coroutine scope in L$0, and invoke runs that new instance. invokeSuspend
 * launches a child coroutine that runs WaitingCallStateCollector.collectState for the activity.
 * The body never suspends and returns Unit as soon as the child is launched.
 */
package app.callbacks;

import kotlin.Unit;
import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

/**
 * Coroutine body that launches the waiting-session collector in the scope it is started in.
 */
public final class WaitingVoipSessionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Scope stored by create and read back in invokeSuspend.
     */
    public Object L$0;
    public final WaitingVoipSessionActivity activity;

    public WaitingVoipSessionCoroutine(WaitingVoipSessionActivity activity, Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        WaitingVoipSessionCoroutine coroutine = new WaitingVoipSessionCoroutine(activity, completion);
        coroutine.L$0 = scope;
        return coroutine;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((WaitingVoipSessionCoroutine) this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object sb) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown before any work is done.
        ResultKt.throwOnFailure(sb);
        CoroutineScope coroutineScope = (CoroutineScope) L$0;
        // The child inherits the scope's context and starts at once by default. Collection
        // continues in the child after this body has returned.
        BuildersKt.launch(coroutineScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> new WaitingCallStateCollector(activity).collectState(continuation));
        return Unit.INSTANCE;
    }
}
