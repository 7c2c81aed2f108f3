package app.oidc;

import android.content.Context;
import app.lazy.UnitValue;
import app.util.ResultLambda;
import continuation.Continuation;
import intrinsics.CoroutineSingletons;
import coroutines.CoroutineScope;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import suspending.SuspendLambda;
import functions.Function0;
import functions.Function1;
import functions.Function2;

/**
 * Runs the first OpenID connection flow once with the captured callbacks and never suspends.
 */
public final class DispatchActionCoroutine extends SuspendLambda implements Function2 {
    public final Context $context;
    public final Function0 $onFinish;
    public final Function0 $onStart;
    public final Function0 $onSuccess;
    public final Function1 $resultCallback;

    public DispatchActionCoroutine(Context context, Function0 function0, Function0 function02, Function0 function03, Function1 function1, Continuation continuation) {
        super(2, continuation);
        this.$context = context;
        this.$onStart = function0;
        this.$onSuccess = function02;
        this.$onFinish = function03;
        this.$resultCallback = function1;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DispatchActionCoroutine(this.$context, this.$onStart, this.$onSuccess, this.$onFinish, this.$resultCallback, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        DispatchActionCoroutine dispatchActionCoroutine = (DispatchActionCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        UnitValue unitValue = UnitValue.INSTANCE;
        dispatchActionCoroutine.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        o0_2.A(obj);
        // The result callback is wrapped in a ResultLambda of kind 9, and the final argument is
        // always false here.
        OpenIdFirstConnection.start(this.$context, this.$onStart, this.$onSuccess, this.$onFinish, new ResultLambda(9, this.$resultCallback), false);
        return UnitValue.INSTANCE;
    }
}
