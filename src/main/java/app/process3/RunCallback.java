/*
 * Runs an optional Function0 once, as a coroutine body that never suspends. invoke builds a copy
 * through create and returns what invokeSuspend returns: Unit.INSTANCE after running callback, or
 * null when callback is null, in which case nothing runs.
 */
package app.process3;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class RunCallback extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0 callback;

    public RunCallback(Function0 callback, Continuation completion) {
        super(2, completion);
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new RunCallback(callback, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((RunCallback) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure Result passed in is rethrown here, before callback runs.
        ResultKt.throwOnFailure(result);
        Function0 callback = this.callback;
        Unit unit;
        if (callback != null) {
            callback.invoke();
            unit = Unit.INSTANCE;
        } else {
            // Returning null rather than Unit marks that no callback was set; invoke passes it on
            // unchanged.
            unit = null;
        }
        return unit;
    }
}
