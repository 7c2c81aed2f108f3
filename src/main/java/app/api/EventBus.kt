/*
 * Keeps a shared set of listener subscriptions and delivers STWEvent objects to those whose
 * predicate accepts them. It also has two coroutine helpers that send a SIP request and suspend
 * until a reply or a timer completes a CompletableDeferred. Every subscribe method builds a
 * ListenerSubscription from a predicate and a listener, then adds it to the subscriptions flow
 * under a lock. dispatch walks a snapshot of that set, calls each matching listener, runs the
 * subscription's store action and prunes disposed entries. The lifecycle variants wrap the
 * listener so it is called only while its owner is at least STARTED, and they attach an observer
 * to the owner's lifecycle.
 */
package app.api

import account.response.ResponseResolver
import androidx.lifecycle.LifecycleOwner
import app.call.dispatch.ListenerSubscription
import app.dispatch3.DispatchLambda
import app.mybusiness.process.CancelProcessCallback
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.BaseRequest
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.Error
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import device2.NetworkManager
import java.util.Timer
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow

abstract class EventBus {
    /**
     * Holds an immutable Set that is replaced whole on each change. Every write does its
     * read-modify-write inside synchronized(subscriptions), so concurrent subscribe and cleanup
     * calls don't drop each other's updates. Readers such as dispatch just take the current value.
     */
    val subscriptions = MutableStateFlow<Set<ListenerSubscription>>(emptySet())

    /**
     * Matches by runtime type, so an event whose class is a subclass of eventType also matches.
     * The listener is wrapped in ForwardingEventListener, which passes every event straight
     * through.
     */
    fun subscribeToClass(eventType: Class<*>, listener: STWEventListener<STWEvent>): ListenerSubscription {
        val subscription = ListenerSubscription({ event: Any? -> eventType.isInstance(event) }, ForwardingEventListener(listener, 0))
        // dispatch runs store right after the listener for each matched event, so here dispose is
        // called after the first match. subscribeToClasses, subscribeToNames and
        // subscribeToNamesFiltered leave store as ListenerSubscription sets it.
        subscription.store = { subscription.dispose() }
        synchronized(subscriptions) {
            subscriptions.value = subscriptions.value + subscription
        }
        return subscription
    }

    fun subscribeToName(eventType: String, listener: STWEventListener<STWEvent>): ListenerSubscription {
        // Compares the event's type string for exact equality. The predicate casts its argument to
        // STWEvent, which holds for everything dispatch passes in.
        val subscription = ListenerSubscription({ event: Any? -> (event as STWEvent).type == eventType }, listener)
        subscription.store = { subscription.dispose() }
        synchronized(subscriptions) {
            subscriptions.value = subscriptions.value + subscription
        }
        return subscription
    }

    fun subscribeToClasses(eventTypes: Array<Class<*>>, listener: STWEventListener<STWEvent>): ListenerSubscription {
        // Accepts an event that is an instance of any listed class; an empty array matches
        // nothing.
        val subscription = ListenerSubscription({ event: Any? -> eventTypes.any { type -> type.isInstance(event) } }, listener)
        synchronized(subscriptions) {
            subscriptions.value = subscriptions.value + subscription
        }
        return subscription
    }

    fun subscribeClassesWithLifecycle(
        lifecycleOwner: LifecycleOwner,
        eventTypes: Array<Class<*>>,
        listener: STWEventListener<STWEvent>
    ): ListenerSubscription {
        // The wrapper calls the listener only while the owner's lifecycle is at least STARTED.
        // Events arriving in other states are dropped for this listener, not queued.
        val subscription = subscribeToClasses(eventTypes, LifecycleAwareListener(lifecycleOwner, listener, 1))
        lifecycleOwner.lifecycle.addObserver(DisposableOnDestroyC(subscription))
        return subscription
    }

    fun subscribeToNames(eventTypes: Array<String>, listener: STWEventListener<STWEvent>): ListenerSubscription {
        // Matches when the event's type equals any entry of eventTypes; duplicate entries change
        // nothing.
        val subscription = ListenerSubscription({ event: Any? -> eventTypes.contains((event as STWEvent).type) }, listener)
        synchronized(subscriptions) {
            subscriptions.value = subscriptions.value + subscription
        }
        return subscription
    }

    fun subscribeNamesWithLifecycle(
        lifecycleOwner: LifecycleOwner,
        eventTypes: Array<String>,
        listener: STWEventListener<STWEvent>
    ): ListenerSubscription {
        val subscription = subscribeToNames(eventTypes, LifecycleAwareListener(lifecycleOwner, listener, 2))
        lifecycleOwner.lifecycle.addObserver(DisposableOnDestroyA(subscription))
        return subscription
    }

    fun subscribeToNameFiltered(
        eventType: String,
        filter: Function1<STWEvent, Boolean?>,
        listener: STWEventListener<STWEvent>
    ): ListenerSubscription {
        // DispatchLambda builds the predicate from eventType and filter. The filter returns
        // Boolean?, so it may answer null.
        val subscription = ListenerSubscription(DispatchLambda(15, eventType, filter), listener)
        subscription.store = { subscription.dispose() }
        synchronized(subscriptions) {
            subscriptions.value = subscriptions.value + subscription
        }
        return subscription
    }

    fun subscribeToNamesFiltered(
        eventTypes: Array<String>,
        filter: Function1<STWEvent, Boolean?>,
        listener: STWEventListener<STWEvent>
    ): ListenerSubscription {
        val subscription = ListenerSubscription(DispatchLambda(16, eventTypes, filter), listener)
        synchronized(subscriptions) {
            subscriptions.value = subscriptions.value + subscription
        }
        return subscription
    }

    fun subscribeNamesWithLifecycleFiltered(
        lifecycleOwner: LifecycleOwner,
        eventTypes: Array<String>,
        filter: Function1<STWEvent, Boolean?>,
        listener: STWEventListener<STWEvent>
    ): ListenerSubscription {
        val subscription = subscribeToNamesFiltered(eventTypes, filter, LifecycleAwareListener(lifecycleOwner, listener, 0))
        lifecycleOwner.lifecycle.addObserver(DisposableOnDestroyB(subscription))
        return subscription
    }

    /**
     * The base versions return empty lists, and nothing in this class reads them; subclasses can
     * override them.
     */
    open fun defaultEvents(): List<Class<*>> = emptyList()

    open fun defaultFilters(): List<String> = emptyList()

    /** Hands the event to the subscribed listeners; buses that also tell other listeners override it. */
    open fun dispatchEvent(event: STWEvent) {
        dispatch(event)
    }

    /**
     * Returns true whenever at least one subscription was still undisposed at its turn in the
     * loop, whether or not any predicate matched. With no live subscriptions it returns false.
     */
    fun dispatch(event: STWEvent): Boolean {
        var filtered = false

        // Iterate over a snapshot so listeners may subscribe or dispose while dispatching.
        val ls = subscriptions.value.toSet()
        for (subscription in ls) {
            if (subscription.disposed) {
                continue
            }
            check(!subscription.disposed) { "Subscription already disposed, onNext should not be called on it" }
            filtered = true
            // A null action, or a predicate that answers false, skips the listener.
            if (subscription.action?.invoke(event) == true) {
                try {
                    // If the listener throws, or is null, finally still runs store and the
                    // exception then leaves dispatch. Later subscriptions in the snapshot and the
                    // cleanup below are then skipped for this event.
                    subscription.listener!!.onEvent(event)
                } finally {
                    subscription.store.invoke()
                }
            }
        }

        // Drop the subscriptions that are disposed by now.
        synchronized(subscriptions) {
            // Filters the live value rather than the snapshot, so subscriptions added during
            // dispatch are kept.
            subscriptions.value = subscriptions.value.filter { !it.isDisposed() }.toSet()
        }

        // The result of this emptiness check is not used.
        synchronized(subscriptions) {
            subscriptions.value.isEmpty()
        }

        return filtered
    }

    companion object {
        /**
         * Returns ApiResult.Error with code -2 at once when IM sending is unavailable. Otherwise
         * it suspends until the reply callback or the timeout task completes the deferred.
         * Whichever completes it first decides the result, because later complete calls on a
         * CompletableDeferred have no effect.
         */
        suspend fun requestWithTimeout(timeout: Long, request: BaseRequest, transform: (String) -> Any?, fallback: () -> Any?): Any? {
            if (!NetworkManager.getInstance().imSendingAvailable()) {
                return ApiResult.Error<Any?>(Error(-2, "Network not available", null))
            }

            val continuation = CompletableDeferred<ApiResult<Any?>>()
            // The key lives in a Ref, so TimeoutTask removes the same key the request ends up
            // carrying.
            val key = Ref.ObjectRef<String>()
            key.element = UUID.randomUUID().toString()

            // Reuse the request's key when it has one, otherwise give it the generated one.
            val callbackKey = request.uuid
            if (callbackKey.isNullOrEmpty()) {
                request.uuid = key.element
            } else {
                key.element = callbackKey!!
            }

            val timer = Timer(false)
            val task = TimeoutTask(key, continuation, 0)
            // The task first runs after timeout milliseconds and then every 10 ms, but TimeoutTask
            // cancels itself on its first run. Timer(false) runs on a non-daemon thread.
            timer.schedule(task, timeout, 10)

            // A response is passed through transform and any error or failure is replaced by the
            // fallback result; either way the timer is stopped, so the timeout cannot fire after a
            // reply.
            val timedCallback: DataProvider = CancelProcessCallback(timer, transform, continuation, fallback)

            val context = RequestContext(request, timedCallback, ResponseResolver(5))

            // The request is queued only after the timer is scheduled, so a request that never
            // gets a reply is still bounded by the timeout.
            SipManager.getInstance().addRequest(context)
            return continuation.await()
        }

        /**
         * Same flow as requestWithTimeout, with a fixed 10000 ms (10 s) timeout and no transform
         * or fallback. Replies go to TimedApiCallback instead of CancelProcessCallback.
         */
        suspend fun requestWithDefaultTimeout(request: BaseRequest): Any? {
            if (!NetworkManager.getInstance().imSendingAvailable()) {
                return ApiResult.Error<Any?>(Error(-2, "Network not available", null))
            }

            val continuation = CompletableDeferred<ApiResult<Any?>>()
            val key = Ref.ObjectRef<String>()
            key.element = UUID.randomUUID().toString()

            // Reuse the request's key when it has one, otherwise give it the generated one.
            val callbackKey = request.uuid
            if (callbackKey.isNullOrEmpty()) {
                request.uuid = key.element
            } else {
                key.element = callbackKey!!
            }

            val timer = Timer(false)
            val task = TimeoutTask(key, continuation, 1)
            // The first run comes after 10000 ms. The 10 ms period has no effect, because the task
            // cancels itself on that first run.
            timer.schedule(task, 10000, 10)

            val timedCallback = TimedApiCallback(timer, continuation)

            val context = RequestContext(request, timedCallback, ResponseResolver(5))

            SipManager.getInstance().addRequest(context)
            return continuation.await()
        }
    }
}
