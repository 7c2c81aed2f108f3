/*
 * Runs an optional Function0 action once, as a coroutine body that never suspends. invoke creates
 * a fresh copy bound to the given completion and returns invokeSuspend's result directly:
 * Unit.INSTANCE after action ran, or null when action is null.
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

public final class RunOptionalAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0 action;

    public RunOptionalAction(Function0 action, Continuation completion) {
        super(2, completion);
        this.action = action;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // value is ignored; only the captured action carries over to the new instance.
        return new RunOptionalAction(action, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((RunOptionalAction) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        Function0 action = this.action;
        Unit unit;
        if (action != null) {
            action.invoke();
            unit = Unit.INSTANCE;
        } else {
            // A null result here reaches the caller of invoke as it is, so callers can tell a
            // missing action from one that ran.
            unit = null;
        }
        return unit;
    }
}
