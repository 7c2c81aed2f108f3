/*
 * Runs the consumer callback with a call captured at construction, as the job that
 * ActiveCallNotifier launches. create copies the callback and call into a fresh instance, and
 * invoke runs it and returns Unit. invokeSuspend makes the single callback call and discards its
 * return value.
 */
package voip.viewmodel;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Callback wrapper created by [ActiveCallNotifier] that passes the call to the consumer callback.
 */
public final class CallInvoker extends SuspendLambda implements Function2<Object, Object, Object> {
    public CallInvoker(Function1 action, STWVCall call, Continuation completion) {
        super(2, completion);
        this.callback = action;
        this.call = call;
    }

    // consumer callback
    public final Function1 callback;

    // call data
    public final STWVCall call;

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new CallInvoker(this.callback, this.call, completion);
    }

    @Override
    public final Object invoke(Object o, Object obj) {
        CallInvoker callInvoker = (CallInvoker) this.create((CoroutineScope) o, (Continuation) obj);
        Unit unit = Unit.INSTANCE;
        callInvoker.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The call passed here is the one read when the job was launched, so it may no longer be
        // the active call by the time this line runs.
        this.callback.invoke(this.call);
        return Unit.INSTANCE;
    }
}
