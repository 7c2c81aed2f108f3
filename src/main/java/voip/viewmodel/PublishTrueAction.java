/*
 * Passes true to a stored Boolean callback from inside a coroutine job; HoldChannelChecker
 * launches it when there are no channel calls at all. create copies the callback into a fresh
 * instance, and invoke runs that instance at once and returns Unit.
 */
package voip.viewmodel;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Passes {@code true} to the callback.
 */
public final class PublishTrueAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public PublishTrueAction(Function1 callback, Continuation completion) {
        super(2, completion);
        this.callback = callback;
    }

    // callback to execute
    public final Function1 callback;

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PublishTrueAction(this.callback, completion);
    }

    @Override
    public final Object invoke(Object obj1, Object obj2) {
        PublishTrueAction trueAction = (PublishTrueAction) this.create((CoroutineScope) obj1, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        trueAction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Boolean value = Boolean.TRUE;

        // invoke the boolean result callback
        this.callback.invoke(value);

        return Unit.INSTANCE;
    }
}
