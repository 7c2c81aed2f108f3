package app.dispatch3;

import app.callbacks.WizardCallback;
import app.lazy.UnitValue;
import continuations.Continuation;
import scopes.CoroutineScope;
import intrinsics.CoroutineSingletons;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import lambdas.SuspendLambda;
import functions.Function1;
import functions.Function2;

/**
 * Coroutine that hands a message to a wizard callback once started.
 */
public final class AutoResponseCollector extends SuspendLambda implements Function2 {
    public final Function1 $callback;
    public final String $message;

    public AutoResponseCollector(WizardCallback wizardCallback, String str, Continuation continuation) {
        super(2, continuation);
        this.$callback = wizardCallback;
        this.$message = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The stored callback is narrowed back to its wizard type so the copy is built with the
        // same constructor.
        return new AutoResponseCollector((WizardCallback) this.$callback, this.$message, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AutoResponseCollector) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        o0_2.A(obj);
        // The callback runs on whatever dispatcher launched this coroutine.
        this.$callback.invoke(this.$message);
        return UnitValue.INSTANCE;
    }
}
