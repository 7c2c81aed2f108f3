/*
 * Coroutine body that shows the notification of the given EmergencyNotification once when
 * launched, with no suspension point. create builds a fresh instance bound to the same service,
 * and invoke uses it to run the body with Unit as the initial result.
 */
package app.emergency3;

import kotlin.ResultKt;

import app.notification.emergency.EmergencyNotification;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class EmergencyRefreshCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

public final EmergencyNotification service;

public EmergencyRefreshCoroutine(EmergencyNotification emergencyService, Continuation continuation) {
	super(2, continuation);
	this.service = emergencyService;
}

@Override
public final Continuation create(Object obj, Continuation continuation) {
	return new EmergencyRefreshCoroutine(this.service, continuation);
}

@Override
public final Object invoke(Object obj, Object obj2) {
	return ((EmergencyRefreshCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
}

@Override
public final Object invokeSuspend(Object obj) {
	CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;

	// This rethrows when the coroutine was resumed with a failure, so showNotification runs only
	// on a successful start.
	ResultKt.throwOnFailure(obj);
	this.service.showNotification();
	return Unit.INSTANCE;
}
}
