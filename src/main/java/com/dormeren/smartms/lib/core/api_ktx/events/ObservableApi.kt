package com.dormeren.smartms.lib.core.api_ktx.events

import androidx.lifecycle.LifecycleOwner
import app.api.EventBus
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map

abstract class ObservableApi {
    internal abstract val observableManager: EventBus

    /**
     * Subscribe to receive all the broadcasted events.
     *
     * @param listener [STWEventListener] to handle the broadcasted events.
     * @return [Disposable] object to be able to unsubscribe later.
     */
    fun subscribe(listener: STWEventListener<STWEvent>): Disposable {
        return observableManager.subscribeToClass(STWEvent::class.java, listener)
    }

    /**
     * Subscribe to receive a specific group of broadcasted events.
     * You can use as many as `eventTypes` as you want to subscribe for.
     *
     * @param eventTypes list of [STWEvent.type]s to listen for.
     * @param listener [STWEventListener] to handle the broadcasted events.
     * @return [Disposable] object to be able to unsubscribe later.
     */
    fun subscribeFor(vararg eventTypes: String, listener: STWEventListener<STWEvent>): Disposable {
        return observableManager.subscribeToNames(arrayOf(*eventTypes), listener)
    }

    /** The same subscription with the types given as an array, the form MultiObservableApi takes. */
    @JvmName("subscribeForArray")
    fun subscribeFor(eventTypes: Array<String>, listener: STWEventListener<STWEvent>): Disposable {
        return observableManager.subscribeToNames(eventTypes, listener)
    }

    /**
     * Subscribe to receive a specific single broadcasted event.
     *
     * @param eventType one [STWEvent.type] to listen for.
     * @param listener [STWEventListener] to handle the broadcasted events.
     * @return [Disposable] object to be able to unsubscribe later.
     */
    fun subscribeForSingle(eventType: String, listener: STWEventListener<STWEvent>): Disposable {
        return observableManager.subscribeToName(eventType, listener)
    }

    /**
     * Subscribe to receive a specific group of broadcasted events.
     * You can use as many as `eventTypes` as you want to subscribe for.
     *
     * @param lifecycleOwner [LifecycleOwner] of the subscription.
     * @param eventTypes list of [STWEvent.type]s to listen for.
     * @param listener [STWEventListener] to handle the broadcasted events.
     * @return [Disposable] object to be able to unsubscribe later.
     */
    fun subscribeFor(lifecycleOwner: LifecycleOwner, vararg eventTypes: String, listener: STWEventListener<STWEvent>): Disposable {
        return observableManager.subscribeNamesWithLifecycle(lifecycleOwner, arrayOf(*eventTypes), listener)
    }

    /** The same with the event types given as an array, as the array form of subscribeFor(eventTypes, listener). */
    @JvmName("subscribeForArrayWithLifecycle")
    fun subscribeFor(lifecycleOwner: LifecycleOwner, eventTypes: Array<String>, listener: STWEventListener<STWEvent>): Disposable {
        return observableManager.subscribeNamesWithLifecycle(lifecycleOwner, eventTypes, listener)
    }

    /**
     * Subscribe to receive a specific single broadcasted event.
     *
     * @param eventType the class of type: [T].
     * @param listener [STWEventListener] to handle the broadcasted events.
     * @return [Disposable] object to be able to unsubscribe later.
     */
    fun <T : STWEvent> subscribeForSingle(eventType: Class<T>, listener: STWEventListener<T>): Disposable {
        // The listener is typed to T, so it only accepts events of the given class.
        return observableManager.subscribeToClass(eventType, listener as STWEventListener<STWEvent>)
    }

    /**
     * Subscribe to receive a specific group of broadcasted events.
     * You can use as many as `eventTypes` as you want to subscribe for.
     *
     * @param eventTypes list of [STWEvent.type]s to listen for.
     * @param filter filter to listen for in given [eventTypes].
     * @param listener [STWEventListener] to handle the broadcasted events.
     * @return [Disposable] object to be able to unsubscribe later.
     */
    fun subscribeFor(vararg eventTypes: String, filter: (STWEvent) -> Boolean, listener: STWEventListener<STWEvent>): Disposable {
        return observableManager.subscribeToNamesFiltered(arrayOf(*eventTypes), filter, listener)
    }

    /** The filtered subscription with the types given as an array. */
    @JvmName("subscribeForArrayFiltered")
    fun subscribeFor(eventTypes: Array<String>, filter: (STWEvent) -> Boolean, listener: STWEventListener<STWEvent>): Disposable {
        return observableManager.subscribeToNamesFiltered(eventTypes, filter, listener)
    }

    /**
     * Subscribe to receive a specific single broadcasted event.
     *
     * @param eventType one [STWEvent.type] to listen for.
     * @param filter filter to listen for in given [eventType].
     * @param listener [STWEventListener] to handle the broadcasted events.
     * @return [Disposable] object to be able to unsubscribe later.
     */
    fun subscribeForSingle(eventType: String, filter: (STWEvent) -> Boolean, listener: STWEventListener<STWEvent>): Disposable {
        return observableManager.subscribeToNameFiltered(eventType, filter, listener)
    }

    /**
     * Subscribe to receive a specific group of broadcasted events.
     * You can use as many as `eventTypes` as you want to subscribe for.
     *
     * @param lifecycleOwner [LifecycleOwner] of the subscription.
     * @param eventTypes list of [STWEvent.type]s to listen for.
     * @param filter filter to listen for in given [eventTypes].
     * @param listener [STWEventListener] to handle the broadcasted events.
     * @return [Disposable] object to be able to unsubscribe later.
     */
    fun subscribeFor(lifecycleOwner: LifecycleOwner, vararg eventTypes: String, filter: (STWEvent) -> Boolean, listener: STWEventListener<STWEvent>): Disposable {
        return observableManager.subscribeNamesWithLifecycleFiltered(lifecycleOwner, arrayOf(*eventTypes), filter, listener)
    }

    /**
     * Subscribe to receive a specific group of broadcasted events.
     * You can use as many as `eventTypes` as you want to subscribe for.
     *
     * @param eventTypes list of types to listen for.
     * @param listener [STWEventListener] to handle the broadcasted events.
     * @return [Disposable] object to be able to unsubscribe later.
     */
    fun subscribeFor(vararg eventTypes: Class<out STWEvent>, listener: STWEventListener<STWEvent>): Disposable {
        return observableManager.subscribeToClasses(arrayOf<Class<*>>(*eventTypes), listener)
    }

    /**
     * Subscribe to receive a specific group of broadcasted events.
     * You can use as many as `eventTypes` as you want to subscribe for.
     *
     * @param lifecycleOwner [LifecycleOwner] of the subscription.
     * @param eventTypes list of types to listen for.
     * @param listener [STWEventListener] to handle the broadcasted events.
     * @return [Disposable] object to be able to unsubscribe later.
     */
    fun subscribeFor(lifecycleOwner: LifecycleOwner, vararg eventTypes: Class<out STWEvent>, listener: STWEventListener<STWEvent>): Disposable {
        return observableManager.subscribeClassesWithLifecycle(lifecycleOwner, arrayOf<Class<*>>(*eventTypes), listener)
    }

    /**
     * Subscribe to receive a specific single broadcasted event and notify
     * [getDisposable] for disposing the subscription
     *
     * @param featureName type of the feature events to listen for.
     * @param getDisposable action to notify with [Disposable] object to be able
     *      to unsubscribe later.
     * @return [Flow] of the enabled states of [featureName] events.
     */
    fun subscribeForFeature(featureName: String, getDisposable: (Disposable) -> Unit): Flow<Boolean> {
        // Read the bus once, when the flow is built; the callbackFlow body runs anew on each
        // collection, and every run uses this instance.
        val manager = observableManager
        return callbackFlow<FeatureEvents> {
            val disposable = manager.subscribeToNames(arrayOf(featureName), object : STWEventListener<STWEvent> {
                override fun onEvent(event: STWEvent) {
                    // Events are checked by type again, so anything the bus delivers under another
                    // name never reaches the flow.
                    if (event.type == featureName) {
                        // Any event whose type equals featureName must be a FeatureEvents, or this
                        // cast throws ClassCastException inside onEvent.
                        trySend(event as FeatureEvents)
                    }
                }
            })
            // A new Disposable is handed out on every collection. awaitClose has no cleanup block,
            // so cancelling the collector does not unsubscribe and the caller must dispose it.
            getDisposable(disposable)
            // Keeps the producer open until the collector cancels; callbackFlow throws
            // IllegalStateException if the block returns without it.
            awaitClose()
        }.map { it.enabled }
    }

    /**
     * Subscribe to receive a specific single broadcasted feature event that
     * located in the list of broadcasted events.
     *
     * @param featureName type of the feature events to listen for.
     * @param lifecycleOwner [LifecycleOwner] of the subscription.
     * @return [Flow] of the enabled states of [featureName] events.
     */
    fun subscribeForFeature(featureName: String, lifecycleOwner: LifecycleOwner): Flow<Boolean> {
        val manager = observableManager
        return callbackFlow<FeatureEvents> {
            // The Disposable returned here is released when this flow's collection ends.
            val disposable = manager.subscribeNamesWithLifecycle(lifecycleOwner, arrayOf(featureName), object : STWEventListener<STWEvent> {
                override fun onEvent(event: STWEvent) {
                    // Events are matched by class, not by type string, so non-feature events sent
                    // under featureName are skipped rather than failing a cast.
                    if (event is FeatureEvents) {
                        // Like the other overload, this is a non-suspending send whose failure on
                        // a full or closed channel is ignored.
                        trySend(event)
                    }
                }
            })
            awaitClose { disposable.dispose() }
        }.map { it.enabled }
    }
}
