/*
 * Coroutine body that passes the captured Boolean flag, boxed, to the captured WizardCallback,
 * then completes with Unit without suspending. create rebuilds it with the same callback and flag
 * for each run, and invoke expects a CoroutineScope that it does not otherwise use.
 */
package app.dispatch3;

import app.callbacks.WizardCallback;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TextSendContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 $callback;
    public final boolean $flag;

    public TextSendContinuation(WizardCallback wizardCallback, boolean z, Continuation continuation) {
        super(2, continuation);
        this.$callback = wizardCallback;
        this.$flag = z;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new TextSendContinuation((WizardCallback) this.$callback, this.$flag, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((TextSendContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The callback is typed as Function1, so the flag is boxed before the call.
        this.$callback.invoke(Boolean.valueOf(this.$flag));
        return Unit.INSTANCE;
    }
}
