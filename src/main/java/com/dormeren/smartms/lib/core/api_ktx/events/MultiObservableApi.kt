/*
 * Spreads event subscriptions across several event buses. Each subscribe call picks the buses
 * whose declared names or classes overlap the request, subscribes the same listener on each one,
 * and wraps the returned handles in one MultiDisposable, so disposing it covers them all.
 * Name-based requests are matched against defaultFilters and class-based ones against
 * defaultEvents. The two subscribeForFeature methods use only the first matching bus and turn its
 * callbacks into a Flow of each event's enabled value. Subclasses supply the buses through
 * observableManager.
 */
package com.dormeren.smartms.lib.core.api_ktx.events

import androidx.lifecycle.LifecycleOwner
import app.api.EventBus
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map

abstract class MultiObservableApi {
    /**
     * Subclasses supply this list. Its order decides which bus subscribeForFeature uses when
     * several buses declare the same feature name.
     */
    internal abstract val observableManager: List<EventBus>

    // Managers whose declared event names overlap the requested ones
    private fun getObservableManagers(events: Array<out String>): List<EventBus> {
        // A bus is kept if at least one requested name is in its defaultFilters. For example, a
        // request for ["a","b"] against filters {"b","c"} leaves {"b"}, so that bus is kept. If no
        // bus matches, the result is an empty list.
        return observableManager.filter { it.defaultFilters().intersect(events.asList()).isNotEmpty() }
    }

    // Managers whose declared event classes overlap the requested ones
    private fun getObservableManagers(events: Array<out Class<out STWEvent>>): List<EventBus> {
        return observableManager.filter { it.defaultEvents().intersect(events.asList()).isNotEmpty() }
    }

    @Suppress("UNCHECKED_CAST")
    fun subscribeFor(eventTypes: Array<String>, listener: STWEventListener<STWEvent>): Disposable {
        // When no bus matches, the MultiDisposable wraps an empty list and nothing is subscribed.
        // Each matching bus receives the whole eventTypes array, not just the names it declared.
        return MultiDisposable(getObservableManagers(eventTypes).map {
            it.subscribeToNames(eventTypes, listener)
        })
    }

    fun subscribeForSingle(eventType: String, listener: STWEventListener<STWEvent>): Disposable {
        return MultiDisposable(getObservableManagers(arrayOf(eventType)).map {
            it.subscribeToName(eventType, listener)
        })
    }

    fun subscribeFor(
        lifecycleOwner: LifecycleOwner,
        eventTypes: Array<String>,
        listener: STWEventListener<STWEvent>
    ): Disposable {
        return MultiDisposable(getObservableManagers(eventTypes).map {
            it.subscribeNamesWithLifecycle(lifecycleOwner, eventTypes, listener)
        })
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : STWEvent> subscribeForSingle(eventType: Class<T>, listener: STWEventListener<T>): Disposable {
        return MultiDisposable(getObservableManagers(arrayOf(eventType)).map{
            // The cast changes only the static type so the listener fits subscribeToClass; the
            // same listener object is passed to every matching bus.
            it.subscribeToClass(eventType, listener as STWEventListener<STWEvent>)
        })
    }

    @Suppress("UNCHECKED_CAST")
    fun subscribeFor(
        eventTypes: Array<String>,
        filter: (STWEvent) -> Boolean,
        listener: STWEventListener<STWEvent>
    ): Disposable {
        return MultiDisposable(getObservableManagers(eventTypes).map {
            it.subscribeToNamesFiltered(eventTypes, filter, listener)
        })
    }

    fun subscribeForSingle(
        eventType: String,
        filter: (STWEvent) -> Boolean,
        listener: STWEventListener<STWEvent>
    ): Disposable {
        return MultiDisposable(getObservableManagers(arrayOf(eventType)).map {
            it.subscribeToNameFiltered(eventType, filter, listener)
        })
    }

    fun subscribeFor(
        lifecycleOwner: LifecycleOwner,
        eventTypes: Array<String>,
        filter: (STWEvent) -> Boolean,
        listener: STWEventListener<STWEvent>
    ): Disposable {
        return MultiDisposable(getObservableManagers(eventTypes).map {
            it.subscribeNamesWithLifecycleFiltered(lifecycleOwner, eventTypes, filter, listener)
        })
    }

    @Suppress("UNCHECKED_CAST")
    fun subscribeFor(eventTypes: Array<out Class<out STWEvent>>, listener: STWEventListener<STWEvent>): Disposable {
        return MultiDisposable(getObservableManagers(eventTypes).map{
            // The array is cast to Array<Class<*>> to match the parameter type of
            // subscribeToClasses.
            it.subscribeToClasses(eventTypes as Array<Class<*>>, listener)
        })
    }

    fun subscribeFor(
        lifecycleOwner: LifecycleOwner,
        eventTypes: Array<out Class<out STWEvent>>,
        listener: STWEventListener<STWEvent>
    ): Disposable {
        return MultiDisposable(getObservableManagers(eventTypes).map {
            it.subscribeClassesWithLifecycle(lifecycleOwner, eventTypes as Array<Class<*>>, listener)
        })
    }

    @FlowPreview
    @ExperimentalCoroutinesApi
    fun subscribeForFeature(featureName: String, getDisposable: (Disposable) -> Unit): Flow<Boolean> {
        // first() throws NoSuchElementException when no bus declares featureName. The bus is
        // chosen when this method is called, not when the flow is collected.
        val eventBus = getObservableManagers(arrayOf(featureName)).first()
        // The callbackFlow block runs once per collection, so each collector gets its own listener
        // and bus subscription.
        val flow = callbackFlow<FeatureEvents> {
            val listener: STWEventListener<STWEvent> = object : STWEventListener<STWEvent> {
                override fun onEvent(stwEvent: STWEvent) {
                    // Only events whose type equals featureName are forwarded. trySend does not
                    // suspend: if the channel is full or closed, the event is not delivered.
                    if (stwEvent.type == featureName)
                        trySend(stwEvent as FeatureEvents)
                }
            }
            val subscription = eventBus.subscribeToNames(arrayOf(featureName), listener)
            // The caller gets the handle and is responsible for disposing it. awaitClose has no
            // cleanup block here, so cancelling the flow leaves the bus subscription in place.
            getDisposable.invoke(subscription)
            awaitClose()
        }
        // Emits the enabled value of each feature event.
        return flow.map { it.enabled }
    }

    @FlowPreview
    @ExperimentalCoroutinesApi
    fun subscribeForFeature(featureName: String, lifecycleOwner: LifecycleOwner): Flow<Boolean> {
        val eventBus = getObservableManagers(arrayOf(featureName)).first()
        val flow = callbackFlow<FeatureEvents> {
            val listener: STWEventListener<STWEvent> = object : STWEventListener<STWEvent> {
                override fun onEvent(stwEvent: STWEvent) {
                    // Events are filtered by class here rather than by type string, so any
                    // FeatureEvents the bus delivers for this name is forwarded.
                    if (stwEvent is FeatureEvents)
                        trySend(stwEvent)
                }
            }
            // The subscription ends when lifecycleOwner ends or when the flow is cancelled,
            // whichever comes first.
            val subscription = eventBus.subscribeNamesWithLifecycle(lifecycleOwner, arrayOf(featureName), listener)
            // Cancelling collection runs this block and disposes the bus subscription.
            awaitClose { subscription.dispose() }
        }
        return flow.map { it.enabled }
    }

}
