/*
 * Starts the first OpenID connection from a coroutine. The body passes the stored context and the
 * start, success and finish callbacks to OpenIdFirstConnection.start, wrapping the result callback
 * in a ResultLambda. Each invoke builds a fresh instance through create, runs it at once and
 * returns Unit.
 */
package app.oidc;

import android.content.Context;
import kotlin.Unit;
import app.util.ResultLambda;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DispatchActionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context $context;
    public final Function0 $onFinish;
    public final Function0 $onStart;
    public final Function0 $onSuccess;
    /**
     * Never called here directly; it reaches OpenIdFirstConnection only inside the ResultLambda
     * wrapper.
     */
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
        Unit unitValue = Unit.INSTANCE;
        dispatchActionCoroutine.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result passed in is rethrown before the connection is started.
        ResultKt.throwOnFailure(obj);
        // The final false is passed unchanged on every run, and its effect belongs to
        // OpenIdFirstConnection.start.
        OpenIdFirstConnection.start(this.$context, this.$onStart, this.$onSuccess, this.$onFinish, new ResultLambda(9, this.$resultCallback), false);
        return Unit.INSTANCE;
    }
}
