/*
 * Coroutine body that hands the captured message string to the captured WizardCallback when it
 * runs, then completes with Unit without suspending. create rebuilds an instance with the same
 * callback and message for each run, and invoke expects a CoroutineScope as its first argument but
 * does not use it.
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

public final class AutoResponseCollector extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 $callback;
    public final String $message;

    public AutoResponseCollector(WizardCallback wizardCallback, String str, Continuation continuation) {
        super(2, continuation);
        this.$callback = wizardCallback;
        this.$message = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The field is typed as Function1 but the constructor accepts only a WizardCallback, so it
        // is cast back here.
        return new AutoResponseCollector((WizardCallback) this.$callback, this.$message, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AutoResponseCollector) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        this.$callback.invoke(this.$message);
        return Unit.INSTANCE;
    }
}
