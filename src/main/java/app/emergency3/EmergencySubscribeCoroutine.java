/*
 * Coroutine body that subscribes the send-emergency view model to two kinds of emergency events on
 * the STWEmergencyApi singleton, then hands both resulting subscriptions to the view model. It
 * runs straight through without suspending. create and invoke bind a fresh instance to the same
 * view model and start it with Unit.
 */
package app.emergency3;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi;
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class EmergencySubscribeCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

public final SendEmergencyViewModel viewModel;

public EmergencySubscribeCoroutine(SendEmergencyViewModel emergencyViewModel, Continuation continuation) {
	super(2, continuation);
	this.viewModel = emergencyViewModel;
}

@Override
public final Continuation create(Object obj, Continuation continuation) {
	return new EmergencySubscribeCoroutine(this.viewModel, continuation);
}

@Override
public final Object invoke(Object obj, Object obj2) {
	return ((EmergencySubscribeCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
}

@Override
public final Object invokeSuspend(Object obj) {
	CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;

	ResultKt.throwOnFailure(obj);
	SendEmergencyViewModel emergencyViewModel = this.viewModel;
	// Alert events are subscribed by event class, while the features change below is subscribed by
	// event-name string; both go through the same ObservableApi.
	Class[] eventClasses = {EmergencyEvents.EmergencyAlertEvents.class};
	// The same handler class is built with 0 here and with 1 for the features event, so that int
	// is what tells the two subscriptions apart.
	EmergencyEventHandler alertHandler = new EmergencyEventHandler(emergencyViewModel, 0);
	ObservableApi api = STWEmergencyApi.INSTANCE;
	Disposable alertDisposable = api.subscribeFor(eventClasses, alertHandler);
	String[] eventNames = {"emergency.message.features.changed"};
	EmergencyEventHandler featuresHandler = new EmergencyEventHandler(emergencyViewModel, 1);
	Disposable featuresDisposable = api.subscribeFor(eventNames, featuresHandler);
	// Only the view model keeps the two Disposables after this returns, so they are the sole
	// handles for ending these subscriptions.
	emergencyViewModel.addDisposable(alertDisposable);
	emergencyViewModel.addDisposable(featuresDisposable);
	return Unit.INSTANCE;
}
}
