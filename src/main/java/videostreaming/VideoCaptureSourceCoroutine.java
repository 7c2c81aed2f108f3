/*
 * Kotlin SuspendLambda of arity 2: invoke makes a fresh copy through create and runs its body at
 * once, and the body finishes with Unit without ever suspending.
 */
package videostreaming;

import kotlinx.coroutines.CoroutineScope;

import app.callbacks.ActionDispatcher;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Passes the stream id and the caller's video capture source of the live-stream call
 * to the callback.
 */
public final class VideoCaptureSourceCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function2 callback;
    public final String streamId;
    public final STWVCall call;

    /**
     * The dispatcher is kept as a Function2 and create casts it back, so the stored callback must
     * stay an ActionDispatcher.
     */
    public VideoCaptureSourceCoroutine(ActionDispatcher actionDispatcher, String streamId, STWVCall call, Continuation completeCoroutine) {
        super(2, completeCoroutine);
        callback = actionDispatcher;
        this.streamId = streamId;
        this.call = call;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each call yields a new instance sharing the callback, stream id and call, bound to the
        // given continuation.
        return new VideoCaptureSourceCoroutine((ActionDispatcher) this.callback, this.streamId, this.call, continuation);
    }

    @Override
    public final Object invoke(Object coroutine, Object result) {
        // The first argument must be a CoroutineScope and the second a Continuation, or the casts throw.
        VideoCaptureSourceCoroutine core = (VideoCaptureSourceCoroutine) create((CoroutineScope) coroutine, (Continuation) result);
        Unit u = Unit.INSTANCE;
        // The body's return value is ignored; invoke always returns Unit.
        core.invokeSuspend(u);
        return u;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the resumed value is a failed Result, its exception is rethrown here before the
        // callback runs.
        ResultKt.throwOnFailure(obj);
        // The call must be an STWLiveStreamCall or this cast throws; the int source is boxed so it
        // can pass through Function2.
        Integer s = new Integer(((STWLiveStreamCall) this.call).getCallerVideoCaptureSource());
        Object obj2 = this.streamId;
        this.callback.invoke(obj2, s);
        return Unit.INSTANCE;
    }
}
