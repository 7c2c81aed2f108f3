/*
 * Passes false to a stored Boolean callback as a coroutine job; HoldChannelChecker launches it
 * when at least one channel call is not on hold. create makes a fresh instance with the same
 * callback, and invoke runs it and returns Unit.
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
 * Passes {@code false} to the callback.
 */
public final class PublishFalseAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public PublishFalseAction(Function1 callback, Continuation completion) {
        super(2, completion);
        this.callback = callback;
    }

    // callback receiving false
    public final Function1 callback;

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PublishFalseAction(this.callback, completion);
    }

    @Override
    public final Object invoke(Object o, Object data) {
        PublishFalseAction continuation1 = (PublishFalseAction) this.create((CoroutineScope) o, (Continuation) data);
        Unit unit = Unit.INSTANCE;
        continuation1.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Boolean value = Boolean.FALSE;
        // The callback's return value is ignored, and the callback runs on the dispatcher of the
        // scope the job was launched in.
        this.callback.invoke(value);
        return Unit.INSTANCE;
    }
}
