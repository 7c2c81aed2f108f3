/*
 * Suspend lambda that passes a captured Context and name to IntentUtil2.dialPhone. It takes a
 * CoroutineScope receiver and finishes in one step without ever returning a suspension marker.
 */
package app.call.emergency;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import app.util.IntentUtil2;

import kotlin.ResultKt;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class LaunchCallSuspendFunction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final String name;

    public LaunchCallSuspendFunction(Context context, String str, Continuation continuation) {
        // The arity is 2 because invoke takes the scope and the continuation.
        super(2, continuation);
        this.context = context;
        this.name = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each create builds a fresh instance with the same context and name bound to the new
        // continuation, so every invoke runs on its own lambda object.
        return new LaunchCallSuspendFunction(this.context, this.name, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        // The two untyped arguments are cast to the scope and the continuation, and the new
        // instance starts with Unit as its initial result.
        return ((LaunchCallSuspendFunction) create(coroutineScope, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result passed in is rethrown here, so dialPhone runs only on a successful
        // start.
        ResultKt.throwOnFailure(obj);
        IntentUtil2.dialPhone(context, name);
        return Unit.INSTANCE;
    }
}
