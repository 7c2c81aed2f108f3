/*
 * Coroutine body that clears the channel tail time through ChannelTailTimeManager and finishes
 * with Unit without suspending.
 */
package app.ptt;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class FloorCleanupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public FloorCleanupCoroutine(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Ignores the scope argument; each call builds a fresh instance with arity 2.
        return new FloorCleanupCoroutine(2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FloorCleanupCoroutine floorCleanupCoroutine = (FloorCleanupCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The body runs to completion inside invoke, so the call returns Unit only after the tail
        // time has been cleared.
        floorCleanupCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine is resumed with a failure, before any clearing takes place.
        ResultKt.throwOnFailure(obj);
        ChannelTailTimeManager.clearChannelTailTime();
        return Unit.INSTANCE;
    }
}
