/*
 * Coroutine body that sends one captured time value, boxed as a Long, to a captured TimeEmitter
 * each time it runs. create rebuilds the lambda with the same emitter and time for a new
 * continuation, and invoke runs that copy. invokeSuspend rethrows a failed resume result before
 * emitting and returns without suspending.
 */
package app.util;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import emitters.Emitter;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import timers.TimeEmitter;
import kotlin.ResultKt;

public final class SuspendLongEmitter extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Emitter $emitter;
    public final long $timeMillis;

    public SuspendLongEmitter(TimeEmitter emitter, long timeMillis, Continuation continuation) {
        super(2, continuation);
        this.$emitter = emitter;
        this.$timeMillis = timeMillis;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The constructor accepts only a TimeEmitter, so the stored Emitter is cast back when the
        // lambda is copied.
        return new SuspendLongEmitter((TimeEmitter) this.$emitter, this.$timeMillis, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((SuspendLongEmitter) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        this.$emitter.emit(new Long(this.$timeMillis));
        return Unit.INSTANCE;
    }
}
