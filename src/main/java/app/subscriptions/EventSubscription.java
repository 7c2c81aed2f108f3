/*
 * Thin subclass of FeatureObserver that passes all six constructor arguments through unchanged and
 * adds no behaviour of its own.
 */
package app.subscriptions;

import app.feature.FeatureObserver;

import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi;

import kotlin.jvm.functions.Function1;

public final class EventSubscription extends FeatureObserver {

public EventSubscription(ObservableApi instance, boolean autoAdd, String[] eventNames, Function1 eventHandler, Function1 handlerInitializer, Function1 disposableHandler) {
	super(instance, autoAdd, eventNames, eventHandler, handlerInitializer, disposableHandler);
}

}
