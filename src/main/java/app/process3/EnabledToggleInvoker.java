/*
 * Coroutine block that reports a back-press toggle without suspending: it passes TRUE and the
 * stored enabled flag to a ProcessFormBackPressedCallback. invoke creates a copy bound to the
 * completion and runs it at once. invokeSuspend rethrows a failed resume value first.
 */
package app.process3;

import app.processform.ProcessFormBackPressedCallback;
import kotlin.ResultKt;
import kotlin.Unit;

public final class EnabledToggleInvoker extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {

    /**
     * Unlike the action runners there is no null check, so a null callback throws
     * NullPointerException in invokeSuspend.
     */
    public final kotlin.jvm.functions.Function2 callback;

    public final boolean enabled;

    public EnabledToggleInvoker(ProcessFormBackPressedCallback callback, boolean enabled, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.enabled = enabled;
    }

    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation completion) {
        return new EnabledToggleInvoker((ProcessFormBackPressedCallback) this.callback, this.enabled, completion);
    }

    public final Object invoke(Object obj, Object continuation) {
        return ((EnabledToggleInvoker) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Boolean bool = Boolean.TRUE;
        // The first argument is always TRUE; only the second varies.
        this.callback.invoke(bool, Boolean.valueOf(this.enabled));
        return Unit.INSTANCE;
    }
}
