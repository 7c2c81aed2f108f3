/*
 * Coroutine block that fires a ProcessFormAction a single time in a CoroutineScope without
 * suspending. Each launch goes through create, which makes a copy holding the same action and the
 * new completion. invoke then runs that copy's invokeSuspend with Unit, which throws any failed
 * resume value before touching the action.
 */
package app.process3;

import app.processform.ProcessFormAction;
import kotlin.ResultKt;
import kotlin.Unit;

public final class ClearActionRunner extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {

    /**
     * Always the ProcessFormAction given to the constructor, even though it is declared as
     * Function0; create casts it back.
     */
    public final kotlin.jvm.functions.Function0 action;

    public ClearActionRunner(ProcessFormAction action, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.action = action;
    }

    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation completion) {
        return new ClearActionRunner((ProcessFormAction) this.action, completion);
    }

    public final Object invoke(Object obj, Object continuation) {
        return ((ClearActionRunner) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        kotlin.Unit unitValue;
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        kotlin.jvm.functions.Function0 action = this.action;
        // Without an action the call is a no-op that returns null instead of Unit.
        if (action != null) {
            action.invoke();
            unitValue = Unit.INSTANCE;
        } else {
            unitValue = null;
        }
        return unitValue;
    }
}
