package app.ptt;

import Cn.CoroutineScope;

import Xl.UnitValue;

import bm.Continuation;

import cm.CoroutineSingletons;

import com.google.crypto.tink.shaded.protobuf.o0_2;

import dm.SuspendLambda;

import lm.Function2;

/**
 * Clears the channel tail time once, with no arguments.
 */
public final class FloorCleanupCoroutine extends SuspendLambda implements Function2 {
    public FloorCleanupCoroutine(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The scope argument is unused; each run is a new instance with arity 2.
        return new FloorCleanupCoroutine(2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FloorCleanupCoroutine floorCleanupCoroutine = (FloorCleanupCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        UnitValue unit = UnitValue.INSTANCE;
        floorCleanupCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed resume value, so clearing is skipped.
        o0_2.A(obj);
        ChannelTailTimeManager.clearChannelTailTime();
        return UnitValue.INSTANCE;
    }
}
