package app.util;

import app.lazy.UnitValue;

import coroutines.Continuation;
import emitters.Emitter;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import lambdas.SuspendLambda;
import timers.TimeEmitter;

/**
 * Coroutine body that emits the stored time value once to the emitter and completes.
 */
public final class SuspendLongEmitter extends SuspendLambda implements Function2 {
    public final Emitter $emitter;
    public final long $timeMillis;

    public SuspendLongEmitter(TimeEmitter emitter, long timeMillis, Continuation continuation) {
        super(2, continuation);
        this.$emitter = emitter;
        this.$timeMillis = timeMillis;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start gets a fresh instance carrying the same emitter and time, so the captured
        // values are shared across runs.
        return new SuspendLongEmitter((TimeEmitter) this.$emitter, this.$timeMillis, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((SuspendLongEmitter) create(obj, (Continuation) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        com.google.crypto.tink.shaded.protobuf.o0_2.A(obj);
        // The time is emitted boxed as a Long because the emitter takes objects.
        this.$emitter.emit(new Long(this.$timeMillis));
        return UnitValue.INSTANCE;
    }
}
