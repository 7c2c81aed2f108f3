/*
 * Suspend lambda for a CoroutineScope that calls a ProcessFormAction and completes without
 * suspending. invoke goes through create, which copies the action into a new instance tied to the
 * completion, then starts that copy's invokeSuspend with Unit. A failure passed to invokeSuspend
 * is thrown before the action runs.
 */
package app.process3;

import app.processform.ProcessFormAction;
import kotlin.ResultKt;
import kotlin.Unit;

public final class ActionRunner extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {

    /**
     * Holds the ProcessFormAction passed in; create relies on casting it back, so no other
     * Function0 may be stored here.
     */
    public final kotlin.jvm.functions.Function0 action;

    public ActionRunner(ProcessFormAction action, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.action = action;
    }

    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation completion) {
        return new ActionRunner((ProcessFormAction) this.action, completion);
    }

    public final Object invoke(Object obj, Object continuation) {
        return ((ActionRunner) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        kotlin.Unit unitValue;
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        kotlin.jvm.functions.Function0 action = this.action;
        // When no action was given nothing runs, and null is returned rather than Unit.
        if (action != null) {
            action.invoke();
            unitValue = Unit.INSTANCE;
        } else {
            unitValue = null;
        }
        return unitValue;
    }
}
