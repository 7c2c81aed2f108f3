/*
 * invoke builds a new instance through create, ignoring its first argument, then runs
 * invokeSuspend once. That call hands the context and number to IntentUtil2.dialPhone and finishes
 * without suspending, returning Unit.
 */
package app.voip.onetoone;

import android.content.Context;

import kotlin.ResultKt;

import app.util.IntentUtil2;
import kotlin.Unit;

/**
 * Two-argument suspend lambda that opens the system cellular call screen for one number; it captures the
 * context and number so each create call rebuilds it with the same values.
 */
public final class DismissCallNotificationLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final Context appContext;
    public final String number;

    public DismissCallNotificationLambda(Context context, String str, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.appContext = context;
        this.number = str;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new DismissCallNotificationLambda(this.appContext, this.number, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The continuation create returns is cast back to this class so its invokeSuspend can run
        // directly.
        DismissCallNotificationLambda lambda = (DismissCallNotificationLambda) create(obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed Result passed as the resume value is rethrown here, before any dialing happens.
        ResultKt.throwOnFailure(obj);
        // Any exception from dialPhone propagates out of invoke to the caller.
        IntentUtil2.dialPhone(this.appContext, this.number);
        return Unit.INSTANCE;
    }
}
