/*
 * Coroutine body that hands a geolocation error to a callback. invoke builds a fresh instance
 * bound to the given continuation and runs it at once. That run passes the callback a new Error
 * that carries the stored error value.
 */
package app.geolocation4;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationResult;

public final class ErrorLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;

    public final GeolocationResult.Error error;

    public ErrorLambda(Function1 callback, GeolocationResult.Error error,
                       Continuation continuation) {
        super(2, continuation);
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ErrorLambda(this.callback, this.error, continuation);
    }

    /**
     * The first argument, normally the coroutine scope, is ignored; only the continuation is used.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        return new ErrorLambda(this.callback, this.error,
                (Continuation) obj2).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows when the resume value is a failed result, so the callback never runs after a
        // failure.
        ResultKt.throwOnFailure(obj);
        this.callback.invoke(new GeolocationResult.Error<>(this.error.getError()));
        return Unit.INSTANCE;
    }
}
