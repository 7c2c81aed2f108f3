/*
 * Suspend lambda whose body only starts the probe test through ProbeTestScheduler.start. invoke
 * creates a new instance through create and runs invokeSuspend directly, returning Unit.
 */
package app.probe4;

import app.probetest.ProbeTestScheduler;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ProbeScenarioCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public ProbeScenarioCoroutine(final int arity, final Continuation completion) {
        super(arity, completion);
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        return new ProbeScenarioCoroutine(2, completion);
    }

    @Override
    public final Object invoke(final Object value, final Object completion) {
        ProbeScenarioCoroutine coroutine = (ProbeScenarioCoroutine)this.create((CoroutineScope)value, (Continuation)completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final CoroutineSingletons coroutine_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(o);
        // start runs synchronously inside invokeSuspend. throwOnFailure above makes a failed
        // resume value throw before start is reached.
        ProbeTestScheduler.start();
        return Unit.INSTANCE;
    }
}
