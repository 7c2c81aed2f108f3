/*
 * Runs as a Kotlin suspend lambda that passes one stored boolean to a stored BooleanReceiver and
 * then completes. create makes a copy that keeps the receiver and flag but is bound to a new
 * continuation. invoke builds that copy and runs invokeSuspend on it right away. The work never
 * suspends, so the caller gets Unit back directly.
 */
package app.util;

import kotlin.Unit;

import common.BooleanReceiver;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;

public final class BooleanDeliveryContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BooleanReceiver target;
    public final boolean flag;

    public BooleanDeliveryContinuation(com.google.firebase.messaging.o_2 target, boolean flag, Continuation completion) {
        // Arity 2 matches the Function2 (scope, continuation) shape; completion is the
        // continuation resumed when the lambda finishes.
        super(2, completion);
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each coroutine start needs its own instance bound to its own continuation, so the
        // receiver and flag are copied into a new object rather than reused.
        return new BooleanDeliveryContinuation((com.google.firebase.messaging.o_2) this.target, this.flag, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Continuation continuation = (Continuation) obj2;
        // The instance invoke is called on is not run itself; a fresh one built by create for this
        // scope and continuation does the work.
        BooleanDeliveryContinuation lambda = (BooleanDeliveryContinuation) create((CoroutineScope) obj, continuation);
        Unit value = Unit.INSTANCE;
        // The result of invokeSuspend is dropped because the body always returns Unit and never
        // the suspended marker.
        lambda.invokeSuspend(value);
        return value;
    }

    // Hands the flag to the receiver and completes without suspending.
    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If obj carries a failed Result, this rethrows it before the receiver is reached, so a
        // failure never delivers the flag.
        ResultKt.throwOnFailure(obj);
        Boolean flag = this.flag;
        // The primitive is boxed into a Boolean before it is passed to receive.
        this.target.receive(flag);
        return Unit.INSTANCE;
    }
}
