/*
 * Passes true to a stored Boolean callback inside a coroutine job; HoldChannelChecker launches it
 * when channel calls exist and every one of them is on hold. Apart from that caller it behaves
 * like PublishTrueAction: create copies the callback, and invoke runs the copy and returns Unit.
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
public final class PublishTrueOnceAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public PublishTrueOnceAction(Function1 callback, Continuation completion) {
        super(2, completion);
        this.callback = callback;
    }

    // callback to execute
    public final Function1 callback;

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PublishTrueOnceAction(this.callback, completion);
    }

    @Override
    public final Object invoke(Object obj1, Object obj2) {
        PublishTrueOnceAction trueOnceAction = (PublishTrueOnceAction) this.create((CoroutineScope) obj1,
         (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        trueOnceAction.invokeSuspend(unit);
        return unit;
    }

    // invoke the callback with true
    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Boolean value = Boolean.TRUE;
        // Each launch calls the callback exactly once, and nothing here stops a second launch from
        // calling it again.
        this.callback.invoke(value);
        return Unit.INSTANCE;
    }
}
