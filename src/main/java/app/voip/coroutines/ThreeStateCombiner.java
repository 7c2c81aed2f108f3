/*
 * Suspend lambda used as the transform of a three-flow combine. Each invoke call unboxes three
 * Boolean values, stores them in a fresh instance's fields and runs that instance's body. The body
 * wraps the values, in the same order, into an OtherCallsState. On that path the instance handed
 * to combine serves only as a factory, and its own fields are not read.
 */
package app.voip.coroutines;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function4;

import app.voip.state.OtherCallsState;

// Combines three boolean states into a single result
public final class ThreeStateCombiner extends SuspendLambda implements Function4<Object, Object, Object, Object, Object> {
    public boolean third;
    public boolean first;
    public boolean second;

    /**
     * The arity given to super is 4: three values plus the continuation.
     */
    public ThreeStateCombiner(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Object invoke(Object firstValue, Object secondValue, Object thirdValue, Object completion) {
        // Unboxing throws a NullPointerException for a null value and a ClassCastException for a
        // non-Boolean one.
        boolean firstState = (Boolean) firstValue;
        boolean secondState = (Boolean) secondValue;
        boolean thirdState = (Boolean) thirdValue;
        Continuation continuation = (Continuation) completion;
        ThreeStateCombiner combiner = new ThreeStateCombiner(4, continuation);
        combiner.first = firstState;
        combiner.second = secondState;
        combiner.third = thirdState;
        return combiner.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object p1) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;

        ResultKt.throwOnFailure(p1);

        boolean first = this.first;
        boolean second = this.second;
        boolean third = this.third;
        // Order is kept from combine: for example, audio true, video false and cell true give
        // OtherCallsState(true, false, true).
        return new OtherCallsState(first, second, third);
    }
}
