/*
 * Coroutine body that delivers a geolocation success to a callback. When it runs, it converts the
 * success's data Flow to LiveData. It then wraps that LiveData, the original success and the
 * coroutine scope in a DisposableSuccess. The callback's receiver can later dispose the result and
 * cancel the scope in one call. invoke copies the lambda through create and runs the copy
 * immediately.
 */
package app.geolocation4;

import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;

import androidx.lifecycle.FlowLiveDataConversions;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationResult;

public final class SuccessLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final CoroutineScope handle;
    public final GeolocationResult.Success success;

    public SuccessLambda(Function1 callback, GeolocationResult.Success success,
                         CoroutineScope handle,
                         Continuation continuation) {
        super(2, continuation);
        this.callback = callback;
        this.success = success;
        this.handle = handle;
    }

    /**
     * Builds a copy bound to the new continuation. The first argument is not used; the stored
     * scope is reused instead.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        CoroutineScope coroutineScope = this.handle;
        return new SuccessLambda(this.callback, this.success, coroutineScope, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // obj must be a CoroutineScope, or the cast throws ClassCastException.
        return ((SuccessLambda) create((CoroutineScope) obj,
                (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        GeolocationResult.Success success = this.success;
        CoroutineScope coroutineScope = this.handle;
        DisposableSuccess disposableSuccess = new DisposableSuccess(success, coroutineScope,
                FlowLiveDataConversions.asLiveData((Flow) success.getData()));
        this.callback.invoke(disposableSuccess);
        return Unit.INSTANCE;
    }
}
