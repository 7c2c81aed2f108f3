package app.geolocation4;

import Xl.m_2;

import bm.d_2;
import cm.a_2;
import dm.i_2;
import lm.b_2;
import lm.c_2;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationResult;

/**
 * Coroutine body of arity 2 that hands the callback a new Error built from the stored error's
 * cause.
 */
public final class ErrorLambda extends i_2 implements c_2 {
    public final b_2 callback;

    public final GeolocationResult.Error error;

    public ErrorLambda(b_2 callback, GeolocationResult.Error error,
                       d_2 continuation) {
        super(2, continuation);
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final d_2 create(Object obj, d_2 continuation) {
        return new ErrorLambda(this.callback, this.error, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is ignored; only the continuation is taken from the call.
        return new ErrorLambda(this.callback, this.error,
                (d_2) obj2).invokeSuspend(m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        a_2 suspended = a_2.COROUTINE_SUSPENDED;
        // Rethrows a failure carried in the resume value, so the callback does not run on failure.
        o0_2.A(obj);
        // Builds a new Error instead of passing the stored one, keeping only getError().
        this.callback.invoke(new GeolocationResult.Error<>(this.error.getError()));
        return m_2.a;
    }
}
