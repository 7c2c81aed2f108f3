package app.geolocation4;

import Cn.B_2;

import Fn.j_2;

import Xl.m_2;

import androidx.lifecycle.v0_2;

import bm.d_2;
import cm.a_2;
import dm.i_2;
import lm.b_2;
import lm.c_2;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationResult;

/**
 * Coroutine body of arity 2 that passes a wrapped success to the callback.
 */
public final class SuccessLambda extends i_2 implements c_2 {
    public final b_2 callback;
    public final B_2 handle;
    public final GeolocationResult.Success success;

    public SuccessLambda(b_2 callback, GeolocationResult.Success success,
                         B_2 handle,
                         d_2 continuation) {
        super(2, continuation);
        this.callback = callback;
        this.success = success;
        this.handle = handle;
    }

    @Override
    public final d_2 create(Object obj, d_2 continuation) {
        // The handle captured at construction is kept; the scope argument passed to create is
        // ignored.
        B_2 coroutineScope = this.handle;
        return new SuccessLambda(this.callback, this.success, coroutineScope, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance for each call, so one instance can be invoked more than once.
        return ((SuccessLambda) create((B_2) obj,
                (d_2) obj2)).invokeSuspend(m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        a_2 suspended = a_2.COROUTINE_SUSPENDED;
        // Throws if the incoming result carries a failure, before the callback can run.
        o0_2.A(obj);
        GeolocationResult.Success success = this.success;
        B_2 coroutineScope = this.handle;
        // The callback gets the wrapper rather than the raw success, so its dispose also releases
        // the handle.
        DisposableSuccess disposableSuccess = new DisposableSuccess(success, coroutineScope,
                v0_2.a((j_2) success.getData()));
        this.callback.invoke(disposableSuccess);
        return m_2.a;
    }
}
