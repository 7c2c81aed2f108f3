package app.settings;

import com.google.crypto.tink.shaded.protobuf.o0_2;

import app.coroutines.CoroutineScope;
import app.lazy.UnitValue;
import app.intrinsics.CoroutineSingletons;
import app.suspend.SuspendLambda;
import app.functions.Function2;
import app.continuation.Continuation;

/**
 * Suspend lambda taking a scope and a continuation; it runs CallForwardFragment.initView once and
 * completes without suspending.
 */
public final class CallForwardCoroutine extends SuspendLambda implements Function2 {
    public final CallForwardFragment fragment;


    public CallForwardCoroutine(CallForwardFragment fragment, Continuation $completion) {
        super(2, $completion);
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object value, Continuation $completion) {
        return new CallForwardCoroutine(fragment, $completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        CallForwardCoroutine instance = (CallForwardCoroutine) create((CoroutineScope) p1, (Continuation) p2);
        return instance.invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Called on the resumed result before initView runs, so that call happens first.
        o0_2.A(result);
        fragment.initView();
        return UnitValue.INSTANCE;
    }
}
