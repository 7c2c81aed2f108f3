/*
 * Coroutine body that subscribes a MultiTaskHandler to five emergency alert and ambient-listening
 * event names through STWEmergencyApi. invoke creates a fresh instance with arity 2, runs
 * invokeSuspend on it directly and returns Unit. invokeSuspend completes without ever suspending.
 */
package app.device;

import app.emergency4.MultiTaskHandler;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class EmergencySubscriptionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public EmergencySubscriptionCoroutine(int arity, Continuation completion) {
        super(arity, completion);
    }

    public final Continuation create(Object value, Continuation completion) {
        return (Continuation)(new EmergencySubscriptionCoroutine(2, completion));
    }

    public final Object invoke(Object value, Object completion) {
        // Casting value to CoroutineScope throws ClassCastException for any other argument type.
        EmergencySubscriptionCoroutine coroutine = (EmergencySubscriptionCoroutine) this.create((CoroutineScope)value, (Continuation)completion);
        coroutine.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    public final Object invokeSuspend(Object $result) {
        Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;

        String[] events = {"emergency.alert.received", "emergency.alert.off_status.received", "emergency.alert.off_status.sent", "emergency.ambient_listening.off.status.sent", "emergency.ambient_listening.off.status.received"};
        MultiTaskHandler ls = new MultiTaskHandler(6);

        // Rethrows if the resume value carries a failure, before any subscription is made.
        ResultKt.throwOnFailure($result);
        STWEmergencyApi.INSTANCE.subscribeFor(events, ls);
        return Unit.INSTANCE;
    }


}
