/*
 * Coroutine body that, when given a recipient list, shows the where-are-you map for those
 * recipients and then runs the supplied callback. With a null list it does nothing. It does not
 * suspend, and create binds the same list, context, resource id and callback to a fresh instance.
 */
package app.emergency3;

import android.content.Context;

import kotlin.ResultKt;

import app.dispatch2.ViewActionTask;
import geolocation.util.GeolocationIntentUtil;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.util.List;

public final class NotifyRecipientsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

public final List recipients;

public final Context context;

public final Integer resId;

public final Function0 callback;

public NotifyRecipientsCoroutine(List list, Context context, Integer num, ViewActionTask viewActionTask, Continuation continuation) {
	super(2, continuation);
	this.recipients = list;
	this.context = context;
	this.resId = num;
	// The callback is held as a Function0 for invoke. The cast back to ViewActionTask in create
	// holds because the constructor accepts only a ViewActionTask.
	this.callback = viewActionTask;
}

@Override
public final Continuation create(Object obj, Continuation continuation) {
	return new NotifyRecipientsCoroutine(this.recipients, this.context, this.resId, (ViewActionTask) this.callback, continuation);
}

@Override
public final Object invoke(Object obj, Object obj2) {
	return ((NotifyRecipientsCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
}

@Override
public final Object invokeSuspend(Object obj) {
	CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;

	ResultKt.throwOnFailure(obj);
	List list = this.recipients;
	// An empty but non-null list still reaches the map call and the callback.
	if (list != null) {
		GeolocationIntentUtil.showWhereAreYouMap(this.context, list, this.resId);
		// The callback runs only after the map call returns, so an exception thrown there skips
		// it.
		this.callback.invoke();
	}
	return Unit.INSTANCE;
}
}
