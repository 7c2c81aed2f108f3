package app.callbacks;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity;
import app.lazy.UnitValue;
import continuation.Continuation;
import intrinsics.CoroutineSingletons;
import coroutines.CoroutineLauncher;
import coroutines.CoroutineScope;
import suspending.SuspendLambda;
import functions.Function2;

public final class WaitingVoipSessionCoroutine2 extends SuspendLambda implements Function2 {
    public Object L$0;
    public final WaitingVoipSessionActivity activity;

    public WaitingVoipSessionCoroutine2(WaitingVoipSessionActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        WaitingVoipSessionCoroutine2 coroutine2 = new WaitingVoipSessionCoroutine2(activity, continuation);
        // The scope passed to invoke is kept in L$0, so invokeSuspend can read it back after
        // create.
        coroutine2.L$0 = value;
        return coroutine2;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((WaitingVoipSessionCoroutine2) create((CoroutineScope) scope, (Continuation) continuation))
                .invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        // The suspended marker is never returned, because this body starts its jobs and ends with
        // no suspension point.
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        o0_2.A(value);
        CoroutineScope coroutineScope = (CoroutineScope) L$0;
        // Five collectors are each started in their own child coroutine of the same scope, so they
        // run side by side and end with that scope.
        CoroutineLauncher.launch(coroutineScope, null, null, new WaitingVoipCollector(activity, null), 3);
        CoroutineLauncher.launch(coroutineScope, null, null, new VoipSessionCollector(activity, null), 3);
        CoroutineLauncher.launch(coroutineScope, null, null, new CombinedNameObserver(activity, null), 3);
        CoroutineLauncher.launch(coroutineScope, null, null, new CallStateCollector(activity, null), 3);
        CoroutineLauncher.launch(coroutineScope, null, null, new CallStatusCollector(activity, null), 3);
        return UnitValue.INSTANCE;
    }
}
