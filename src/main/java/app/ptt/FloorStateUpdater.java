/*
 * Coroutine body that writes a new TailTimeModel, built from name and time, into
 * ChannelTailTimeManager.sessionState and completes without suspending. create copies both values
 * into a fresh instance, and invoke runs that instance at once.
 */
package app.ptt;

import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class FloorStateUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String name;
    public final long time;

    /**
     * Takes time first and then name; create passes them back in that same order.
     */
    public FloorStateUpdater(long j, String str, Continuation continuation) {
        super(2, continuation);
        this.name = str;
        this.time = j;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FloorStateUpdater(this.time, this.name, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FloorStateUpdater floorStateUpdater = (FloorStateUpdater) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        floorStateUpdater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        MutableStateFlow mutableStateFlow = ChannelTailTimeManager.sessionState;
        // Retry until the new state replaces the current one atomically.
        while (true) {
            // The new model does not depend on the old value, so compareAndSet fails only when
            // another writer changed sessionState between getValue and the swap, and the loop then
            // reads again. For example, A is read, another thread sets B, and the swap from A
            // fails; the next pass reads B and swaps B for the new model.
            Object value = mutableStateFlow.getValue();
            TailTimeModel tailTimeModel = (TailTimeModel) value;
            if (mutableStateFlow.compareAndSet(value, new TailTimeModel(this.name, this.time))) {
                return Unit.INSTANCE;
            }
        }
    }
}
