/*
 * Runs a stored Function1 once on a stored list, packaged as a two-argument suspend lambda. invoke
 * makes a new instance through create, which shares the action and list and ignores its first
 * argument, then calls invokeSuspend directly with Unit.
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

public final class InvokeActionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 action;
    public final List items;

    public InvokeActionCoroutine(Function1 action, List items, Continuation completion) {
        super(2, completion);
        this.action = action;
        this.items = items;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new InvokeActionCoroutine(this.action, this.items, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((InvokeActionCoroutine)create(obj, (Continuation)obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result is rethrown before the action runs. Otherwise the action gets the list
        // synchronously and Unit is returned, so this never suspends.
        ResultKt.throwOnFailure(obj);
        this.action.invoke(this.items);
        return Unit.INSTANCE;
    }
}
