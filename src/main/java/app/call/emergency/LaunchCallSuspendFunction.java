package app.call.emergency;

import android.content.Context;

import app.coroutine.CoroutineScope;
import app.lazy.UnitValue;
import app.util.IntentUtil2;

import com.google.crypto.tink.shaded.protobuf.o0_2;

import coroutineintrinsics.CoroutineSingletons;

import coroutines.Continuation;

import coroutineimpl.SuspendLambda;

import functions.Function2;

/**
 * Two argument suspend lambda, scope then continuation, that dials the stored name as a phone
 * number.
 */
public final class LaunchCallSuspendFunction extends SuspendLambda implements Function2 {
    public final Context context;
    public final String name;

    public LaunchCallSuspendFunction(Context context, String str, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.name = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LaunchCallSuspendFunction(this.context, this.name, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        return ((LaunchCallSuspendFunction) create(coroutineScope, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Checks the resumed value first, so a failure passed in is raised before dialing.
        o0_2.A(obj);
        // Runs without suspending, so the lambda always finishes in one step and returns Unit.
        IntentUtil2.dialPhone(context, name);
        return UnitValue.INSTANCE;
    }
}
