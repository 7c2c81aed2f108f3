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
 * Coroutine that hands a boolean to a wizard callback once started.
 */
public final class TextSendContinuation extends SuspendLambda implements Function2 {
    public final Function1 $callback;
    public final boolean $flag;

    public TextSendContinuation(WizardCallback wizardCallback, boolean z, Continuation continuation) {
        super(2, continuation);
        this.$callback = wizardCallback;
        this.$flag = z;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The flag is copied into each new instance so every launch reports the same value.
        return new TextSendContinuation((WizardCallback) this.$callback, this.$flag, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((TextSendContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        o0_2.A(obj);
        // The flag is boxed because the callback takes an object argument.
        this.$callback.invoke(Boolean.valueOf(this.$flag));
        return UnitValue.INSTANCE;
    }
}
