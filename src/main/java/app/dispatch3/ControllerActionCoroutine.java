/*
 * Runs a stored action once on a stored list, packaged as a two-argument suspend lambda. invoke
 * builds a fresh copy through create and runs it at once. invokeSuspend rethrows any failed
 * result, passes the list to the action and returns Unit without ever suspending.
 */
package app.dispatch3;

import kotlin.ResultKt;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ControllerActionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final List items;
    public final Function1 action;

    /**
     * The action arrives typed as DispatchLambda and is kept as Function1, which is why create can
     * cast it back.
     */
    public ControllerActionCoroutine(DispatchLambda action, List items, Continuation completion) {
        super(2, completion);
        this.action = action;
        this.items = items;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        List items = this.items;
        // The value argument is not used; every copy shares the same action and list.
        return new ControllerActionCoroutine((DispatchLambda) this.action, items, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ControllerActionCoroutine)create(obj, (Continuation)obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        this.action.invoke(this.items);
        return Unit.INSTANCE;
    }
}
