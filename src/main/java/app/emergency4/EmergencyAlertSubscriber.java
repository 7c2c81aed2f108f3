/*
 * A coroutine body that, when run with a scope and continuation, subscribes one handler,
 * MultiTaskHandler(1), to five emergency event names through the emergency API and finishes with
 * Unit without suspending. invoke builds a fresh instance through create and runs its body
 * directly.
 */
package app.emergency4;

import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class EmergencyAlertSubscriber extends SuspendLambda implements Function2<Object, Object, Object> {
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new EmergencyAlertSubscriber(2, continuation);
    }

    public EmergencyAlertSubscriber(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        EmergencyAlertSubscriber emergencyAlertSubscriber = (EmergencyAlertSubscriber) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        // The body's return value is ignored and invoke returns Unit; invokeSuspend itself always
        // returns Unit, never the suspension marker.
        emergencyAlertSubscriber.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows the failure if the coroutine is resumed with a failed result, before any
        // subscription is made.
        ResultKt.throwOnFailure(obj);
        STWEmergencyApi.INSTANCE.subscribeFor(new String[]{"emergency.alert.received", "emergency.alert.off_status.received", "emergency.alert.off_status.sent", "emergency.ambient_listening.off.status.sent", "emergency.ambient_listening.off.status.received"}, new MultiTaskHandler(1));
        return Unit.INSTANCE;
    }
}
